package cn.com.drateria.autoidfy.txtidfy.keyword;

/**
 * Thrown by match while the engine is not compiled.
 */
public class UnavailableException extends Exception {

    public UnavailableException() {
        super("keyword engine not ready");
    }
}
