package prilaren.com.pack.bean;

/**
 * One page of the restore-purchase tutorial (config/restore_tips.json): a title and a text.
 */
public class RestoreTip extends TipInfo {
}
