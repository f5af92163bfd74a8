/*
 * Gives each game action a libGDX keyboard key code, so gamepad input can be passed on as key
 * presses of the matching key.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Input;

public enum Action {
  MOVE_FORWARD(Input.Keys.RIGHT), MOVE_BACKWARD(Input.Keys.LEFT), ACTION_UP(Input.Keys.UP), ACTION_DOWN(Input.Keys.DOWN), JUMP(Input.Keys.W), WEAPON(Input.Keys.NUM_0), NO_ACTION(9999), BOOST(Input.Keys.S), STUNT(Input.Keys.A), SELECT(Input.Keys.E), Back(Input.Keys.L), BUYNITROUS(Input.Keys.J), FREEZETIME(Input.Keys.K);
  public int code;
  private Action(int _code){
    code = _code;
  }
}
