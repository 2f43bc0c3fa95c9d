/*
 * Plain holder for an error's code, message and detail; until a setter runs, the getters return 0
 * and empty strings rather than null.
 */
package com.evvivan.u3d.plugins.samsung.iap;

class ErrorResult {
  private int code = 0;
  private String message = "";
  private String detail = "";

  int getCode() {
    return this.code;
  }

  void setCode(int code) {
    this.code = code;
  }

  String getMessage() {
    return this.message;
  }

  void setMessage(String message) {
    this.message = message;
  }

  String getDetail() {
    return this.detail;
  }

  void setDetail(String detail) {
    this.detail = detail;
  }

}
