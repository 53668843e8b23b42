package prilaren.com.pack.bean.downloadSource;

/**
 * An entry of config/theme.json.
 */
public class ThemeSource extends ImageSource {
}
