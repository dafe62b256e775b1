/*
 * Name and value of one column in a query result record.
 */
package fenmerio.wsxml3;

class HttpsQueryField {
    public String name;
    public String value;

    public HttpsQueryField(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
