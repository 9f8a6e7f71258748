package com.belnovan.fb.model;

/**
 * The fields of a registration, as RegisterActivity sends them to the server.
 */
public class RegisterItem {

    private String fullname;
    private String gender;
    private String username;
    private String email;
    private String password1;
    private String password2;
    private String confirm_toc;

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword1() {
        return password1;
    }

    public void setPassword1(String password1) {
        this.password1 = password1;
    }

    public String getPassword2() {
        return password2;
    }

    public void setPassword2(String password2) {
        this.password2 = password2;
    }

    public String getConfirm_toc() {
        return confirm_toc;
    }

    public void setConfirm_toc(String confirm_toc) {
        this.confirm_toc = confirm_toc;
    }
}
