/*
 * Holds an email and a password with plain accessors; hasEmailAndPassword is true only when both
 * are non-empty, which assumes neither field is null.
 */
package com.gardazo.app.data;

/**
 * The signed-in user's credentials, as Auth keeps them in its preferences.
 */
public class User {
    private String email;
    private String password;

    public User(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public boolean hasEmailAndPassword() {
        // The empty password that sign-out stores makes this false.
        return email.length() > 0 && password.length() > 0;
    }
}
