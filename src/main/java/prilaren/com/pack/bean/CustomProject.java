package prilaren.com.pack.bean;

import prilaren.com.pack.bean.template.TemplateProject;

/**
 * A project on a template the user made. isEdit marks a project opened to edit the custom
 * template itself.
 */
public class CustomProject extends Project {
    public boolean isEdit;

    public CustomProject() {
    }

    public CustomProject(TemplateProject templateProject, boolean isEdit) {
        super(templateProject);
        this.isEdit = isEdit;
    }
}
