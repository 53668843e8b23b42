package prilaren.com.pack.bean.template;

/**
 * A template the user made; its template (a CustomTemplate) is kept with it in the data folder
 * (see DataManager's custom templates).
 */
public class CustomTemplateProject extends TemplateProject {
}
