package prilaren.com.pack.bean.downloadSource;

/**
 * An entry of config/pattern.json.
 */
public class PatternSource extends ImageSource {
}
