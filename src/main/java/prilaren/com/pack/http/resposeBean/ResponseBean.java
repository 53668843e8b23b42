/*
 * Carries a request's outcome to callbacks: HttpClient puts the HTTP status and message here for
 * an unsuccessful answer, and -1 with the exception message for a transport or parse failure.
 */
package prilaren.com.pack.http.resposeBean;

/**
 * A server answer: a result code and its data, or the reason a request failed.
 */
public class ResponseBean {
    private int resultCode;
    private String data;

    public ResponseBean() {
    }

    public ResponseBean(int resultCode, String data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getData() {
        return data;
    }
}
