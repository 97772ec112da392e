package common.device;

import java.io.Serializable;

/**
 * Base of the stored device records.
 */
public class EntiryBase implements Serializable {
}
