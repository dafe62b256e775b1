/*
 * Name and value of one multipart form field written by HttpsConnection.
 */
package fenmerio.wsxml3;

class HttpsPostVar {
    String name;
    String value;

    HttpsPostVar(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
