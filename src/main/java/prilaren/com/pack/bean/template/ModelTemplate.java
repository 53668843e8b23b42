package prilaren.com.pack.bean.template;

/**
 * The template of a 3D model mockup (templateType "3dtemplate").
 */
public class ModelTemplate extends Template {
}
