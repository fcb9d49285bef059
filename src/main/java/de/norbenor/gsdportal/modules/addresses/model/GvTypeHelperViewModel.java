/*
 * Keeps one shared table that maps short ground-value type codes to German display labels, and
 * looks it up in both directions. The constructor and reset both fill the table through
 * iniTypesMap. getGvTypesMap hands out the live map, so changes made through it stay until reset
 * clears and refills it.
 */
package de.norbenor.gsdportal.modules.addresses.model;

import android.util.ArrayMap;

import de.norbenor.core.model.IGsdViewModel;

import java.util.Map;

public class GvTypeHelperViewModel implements IGsdViewModel {

    private final static GvTypeHelperViewModel ourInstance = new GvTypeHelperViewModel();
    /**
     * Android's ArrayMap keeps its entries ordered by key hash, not by insertion, so iterating it
     * does not follow the order in iniTypesMap.
     */
    private final ArrayMap<String, String> gvTypesMap;

    /**
     * Get an concrete instance of this class
     *
     * @return Current instance of {@link GvTypeHelperViewModel}
     */
    public static GvTypeHelperViewModel getInstance() {
        return ourInstance;
    }


    /**
     * Creates an new Instance of this singleton class
     */
    private GvTypeHelperViewModel() {
        this.gvTypesMap = new ArrayMap<>();

        this.iniTypesMap();
    }

    public ArrayMap<String, String> getGvTypesMap() {
        return gvTypesMap;
    }

    /**
     * Method to reset the values of the instance
     */
    public void reset() {
        this.gvTypesMap.clear();
        this.iniTypesMap();
    }

    /**
     * Every label put here is distinct, so a reverse lookup on this table finds at most one code.
     */
    private void iniTypesMap() {
        gvTypesMap.put("xx", "");
        gvTypesMap.put("w", "Wohnbauflächen");
        gvTypesMap.put("wa", "allgemeines Wohngebiet");
        gvTypesMap.put("wb", "besonderes Wohngebiet");
        gvTypesMap.put("wbs", "Wohnbausiedlung (Plattenbau)");
        gvTypesMap.put("wg", "Geschoßwohnungsbau");
        gvTypesMap.put("wi", "individueller Wohnungsbau");
        gvTypesMap.put("wm", "Wohn-/Mischgebiet");
        gvTypesMap.put("wr", "reines Wohngebiet");
        gvTypesMap.put("ws", "Wohnsiedlungsgebiet");
        gvTypesMap.put("m", "gemischte Bauflächen");
        gvTypesMap.put("md", "Dorfgebiet");
        gvTypesMap.put("mg", "Misch-/Gewerbegebiet");
        gvTypesMap.put("mi", "Mischgebiet");
        gvTypesMap.put("mk", "Kerngebiet");
        gvTypesMap.put("mkh", "Historisch gewachsener Ortskern");
        gvTypesMap.put("ge", "Gewerbegebiet");
        gvTypesMap.put("ge1", "Gewerbegebiet (prod. Gewerbe)");
        gvTypesMap.put("ge2", "Gewerbegebiet (Dienstleistung)");
        gvTypesMap.put("ge3", "Gewerbegebiet (Grossfl. Einzelhandel)");
        gvTypesMap.put("gei", "Gewerbegebiet/Industriegebiet");
        gvTypesMap.put("gg", "gewerbliche Bauflächen");
        gvTypesMap.put("ghg", "höherwertiges Gewerbe");
        gvTypesMap.put("gi", "Industriegebiet");
        gvTypesMap.put("s", "Sonderbauflächen");
        gvTypesMap.put("sg", "Gartenland");
        gvTypesMap.put("sgb", "Sondergebiet (Gemeindebedarfsfläche)");
        gvTypesMap.put("sks", "Sondergebiet (Kleingartensiedlung)");
        gvTypesMap.put("so", "Sondergebiet");
        gvTypesMap.put("soe", "Sondergebiet (Erholung)");
        gvTypesMap.put("sol", "Sondergebiet (Landwirtschaft)");
        gvTypesMap.put("sw", "Sondergebiet (Wohnbaufläche)");
        gvTypesMap.put("sab", "Baufläche im Außenbereich");
        gvTypesMap.put("all", "Alle");
    }

    public String getValueByType(String type) {
        String strReturn = "";

        // Unknown codes, including null, give an empty string; e.g. "mi" gives "Mischgebiet".
        if (gvTypesMap.containsKey(type)) {
            strReturn = gvTypesMap.get(type);
        }

        return strReturn;
    }

    public String getTypeByValue(String value) {
        String strReturn = "";

        // A null or unknown label fails this check and returns "" before the loop, so value.equals
        // is only reached for a label present in the map; the loop returns the first matching code
        // in the map's hash order.
        if (gvTypesMap.containsValue(value)) {
            for (Map.Entry<String, String> entry : gvTypesMap.entrySet()) {
                if (value.equals(entry.getValue())) {
                    strReturn = entry.getKey();
                    break;
                }
            }
        }

        return strReturn;
    }


}
