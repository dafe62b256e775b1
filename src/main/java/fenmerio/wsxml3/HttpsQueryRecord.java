/*
 * One result row, stored as an ordered list of named values filled by HttpsQuery.parseXML.
 */
package fenmerio.wsxml3;

import java.util.ArrayList;

class HttpsQueryRecord {
    private ArrayList<HttpsQueryField> fields = new ArrayList<HttpsQueryField>();

    public int getFieldsCount() {
        return fields.size();
    }

    public void addField(String name, String value) {
        HttpsQueryField newField = new HttpsQueryField(name, value);
        fields.add(newField);
    }

    public String fieldName(int index) {
        return fields.get(index).name;
    }

    /**
     * Linear search that returns the value of the first field with that name, or null when no
     * field matches.
     */
    public String fieldValue(String name) {
        String result = null;

        for (int i = 0; i <= fields.size() - 1; i++) {
            if (fields.get(i).name.equals(name)) {
                result = fields.get(i).value;
                break;
            }
        }

        return result;
    }
}
