/*
 * Response body for property create and update calls, carrying the returned property in
 * object_property.
 */
package de.norbenor.gsdportal.modules.properties.vo;

import de.norbenor.core.vo.RestResponseBase;

/**
 * PropertyRestResponse
 */
public class PropertyRestResponse extends RestResponseBase {

    public Property object_property;

}
