package prilaren.com.pack.bean.downloadSource;

/**
 * An entry of config/gradient.json.
 */
public class GradientSource extends ImageSource {
}
