package de.norbenor.gsdportal.vo;

import de.norbenor.core.vo.VoBase;

/*
 "address": {
        "street": { "type": "string" },
        "housenumber": { "type": "string" },
        "zip": { "type": "string" },
        "city": { "type": "string" },
        "suburb": { "type": "string" },
        "state": { "type": "string" },
        "country": { "type": "string" },
        "countryCode": { "type": "string" },
        "addressLine": { "type": "string" },
        "box": { "type": "boolean" },
        "active": { "type": "boolean" }
      }

  Street; Housenumber; Zip-Code; City; Country; Suburb; State; CountryCode
 */
public class Address extends VoBase {

    public String street = "";
    public String housenumber = "";
    public String zip = "";
    public String city = "";
    public String suburb = "";
    public String state = "";
    public String country = "";
    public String countryCode = "";
    public String addressLine = "";
    public boolean box = false;
    public boolean active = true;

    public Address() {
    }
}
