package com.melsalia.options;

/**
 * The settings kept in Scene.DATA: the key bindings of the four players. The getters return the
 * stored beans, so changes made through them are saved with this bean.
 */
public class OptionsHandlerBean {

    private PlayerControlsBean playerOneControls = new PlayerControlsBean();
    private PlayerControlsBean playerTwoControls = new PlayerControlsBean();
    private PlayerControlsBean playerThreeControls = new PlayerControlsBean();
    private PlayerControlsBean playerFourControls = new PlayerControlsBean();

    public PlayerControlsBean getPlayerOneControls() {
        return playerOneControls;
    }

    public void setPlayerOneControls(PlayerControlsBean playerOneControls) {
        this.playerOneControls = playerOneControls;
    }

    public PlayerControlsBean getPlayerTwoControls() {
        return playerTwoControls;
    }

    public void setPlayerTwoControls(PlayerControlsBean playerTwoControls) {
        this.playerTwoControls = playerTwoControls;
    }

    public PlayerControlsBean getPlayerThreeControls() {
        return playerThreeControls;
    }

    public void setPlayerThreeControls(PlayerControlsBean playerThreeControls) {
        this.playerThreeControls = playerThreeControls;
    }

    public PlayerControlsBean getPlayerFourControls() {
        return playerFourControls;
    }

    public void setPlayerFourControls(PlayerControlsBean playerFourControls) {
        this.playerFourControls = playerFourControls;
    }
}
