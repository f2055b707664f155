package com.quanorix.emswbe.library;

import java.io.Serializable;

/**
 * Base class for serializable records
 */

public abstract class BaseRecord implements Serializable {

}
