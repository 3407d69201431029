package cn.zalvotec.base.base;

/** The server's plain answer: whether the call succeeded, and its message. */
public class BaseModel {
    public boolean IsSuccess;
    public String Msg;
}
