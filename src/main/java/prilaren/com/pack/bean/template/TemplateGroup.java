/*
 * Groups template projects, and optionally logos, under a category name. It also builds the group
 * for the user's own templates.
 */
package prilaren.com.pack.bean.template;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.LocalizedCategory;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.utils.ChannelUtils;

/**
 * A category of the template catalogue.
 */
public class TemplateGroup {
    private static final String CUSTOM_GROUP_NAME = "Custom";

    public String name;
    public LocalizedCategory localizedName;
    public boolean isAnimated;
    public boolean haveNewTemplate;
    public List<TemplateProject> templates;
    @Nullable
    public List<Logo> logos;

    public String getLcName() {
        // Picks the localized name, with name passed to ChannelUtils as the fallback.
        return ChannelUtils.getLocalizedText(localizedName, name);
    }

    /**
     * The group of the user's custom templates, or null when there are none. Each template gets
     * the group's name as its category.
     */
    @Nullable
    public static TemplateGroup createCustomTemplate(List<CustomTemplateProject> customs) {
        // No group is made when there are no custom templates, and the caller gets null instead of
        // an empty category.
        if (customs == null || customs.isEmpty()) {
            return null;
        }
        TemplateGroup group = new TemplateGroup();
        group.name = getCustomTemplateGroupName();
        group.templates = new ArrayList<>();
        for (CustomTemplateProject custom : customs) {
            // Overwrites each custom template's category with "Custom", which changes the objects
            // that were passed in.
            custom.categoryName = group.name;
            // The list keeps the input order. logos stays null for this group.
            group.templates.add(custom);
        }
        return group;
    }

    public static String getCustomTemplateGroupName() {
        return CUSTOM_GROUP_NAME;
    }
}
