package prilaren.com.pack.bean.template;

/**
 * A template the user made on the device.
 */
public class CustomTemplate extends Template {
}
