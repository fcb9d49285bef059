/*
 * Reply type for a main-image upload that adds no fields to RestResponseBase.
 */
package de.norbenor.gsdportal.modules.attachments.vo;

import de.norbenor.core.vo.RestResponseBase;

public class UploadMainImageRestResponse extends RestResponseBase {
}
