package cn.cydatix.online.smsapi.interfaces;

/**
 * Click callbacks for a card view's buttons and body.
 */
public interface OnCardViewClickListener {
    void onHelpButtonClick();

    void onShortCutClick();

    void onShareButtonClick();

    void onPopBodyClick(String target, String childTarget);

    void onJumpServerButtonClick(String target, String childTarget);

    void onSaveButtonClick(String target, String childTarget);
}
