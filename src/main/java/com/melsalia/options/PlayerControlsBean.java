package com.melsalia.options;

/**
 * One player's six key bindings, each an AWT key code. Stored in the settings file through
 * OptionsHandlerBean.
 */
public class PlayerControlsBean {

    private int up, down, left, right, turbo, reserve;

    /**
     * Creates a bean with every key code 0; the settings reader fills it in through the setters.
     */
    public PlayerControlsBean() {
    }

    /**
     * Creates a bean holding the given key codes.
     */
    public PlayerControlsBean(int up, int down, int left, int right, int turbo, int reserve) {
        this.up = up;
        this.down = down;
        this.left = left;
        this.right = right;
        this.turbo = turbo;
        this.reserve = reserve;
    }

    public int getUp() {
        return up;
    }

    public void setUp(int up) {
        this.up = up;
    }

    public int getDown() {
        return down;
    }

    public void setDown(int down) {
        this.down = down;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getTurbo() {
        return turbo;
    }

    public void setTurbo(int turbo) {
        this.turbo = turbo;
    }

    public int getReserve() {
        return reserve;
    }

    public void setReserve(int reserve) {
        this.reserve = reserve;
    }

    /**
     * Returns the six key codes in the order of Player's control constants: up, down, left,
     * right, turbo, reserve.
     */
    public int[] getAllAsArray() {
        return new int[] { up, down, left, right, turbo, reserve };
    }
}
