/*
 * Plain holder for a username and password. Its toString emits dnsTitle, url and publicUrl entries
 * as the literal null.
 */
package app.model;

public class LoginDataModel {
    public String username;

    public String password;

    @Override
    public String toString() {
        return "LoginDataModel{" +
                "dnsTitle='" + null + '\'' +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", url='" + null + '\'' +
                ", publicUrl='" + null + '\'' +
                '}';
    }
}
