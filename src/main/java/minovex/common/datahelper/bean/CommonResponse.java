/*
 * JSON envelope for server responses: a status with a numeric code and a message, plus an untyped
 * data payload. Unknown fields at either level are ignored when parsing.
 */
package minovex.common.datahelper.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommonResponse {

    public Status      status;
    /**
     * Kept as a generic Object so any payload shape parses; AbsConnection turns it back into a
     * JSON string for listeners.
     */
    public Object      data;

    /**
     * Status
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Status {

        public int    code;

        public String message;

        @Override
        public String toString() {
            return "Status{" +
                    "code=" + code +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "CommonResponse{" +
                "status=" + status.toString() +
                ", data=" + data.toString() +
                '}';
    }
}
