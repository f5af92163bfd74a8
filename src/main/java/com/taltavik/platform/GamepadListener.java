/*
 * Turns gamepad buttons, analog axes and POV hat moves into Action key codes sent to
 * GameApp.keyDown and keyUp, so the game handles a controller like a keyboard. Buttons map by raw
 * code, some depending on whether Selector is visible. Axes and the hat share horizontalAction and
 * verticalAction, which record the action currently held on each direction, so a later release or
 * change sends the matching keyUp. On every axis event controllerType is guessed from the
 * controller name, and it decides which axis indices count as horizontal or vertical.
 */
package com.taltavik.platform;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.math.Vector3;
import com.taltavik.core.Selector;

import java.util.Iterator;

public class GamepadListener implements ControllerListener
{
  private GameApp game;
  /**
   * Action currently held down on each direction, or NO_ACTION. The stick handlers and povMoved
   * read and write both fields.
   */
  private Action horizontalAction;
  private Action verticalAction;
  /**
   * Static, so every instance shares it, and it is overwritten by whichever controller last moved
   * an axis.
   */
  private static int controllerType=0;//0 = not detected yet, 1 = Xbox, 2 = other, 3 = PlayStation/PS/USB
  public GamepadListener(GameApp game)
  {
    this.game = game;
    this.horizontalAction = Action.NO_ACTION;
    this.verticalAction = Action.NO_ACTION;
    log("const ");

  }

  /**
   * Identity lookup in the Controllers array, which gives -1 for an unknown controller.
   */
  public int getControllerIndex(Controller controller)
  {
    return Controllers.getControllers().indexOf(controller, true);
  }

  @Override
  public void connected(Controller controller)
  {
    Iterator iterator = Controllers.getControllers().iterator();
      while(iterator.hasNext())
        {
          Object object = iterator.next();
        }

  }

  @Override
  public void disconnected(Controller controller)
  {
    // Clears GameApp.controllersAdded on every disconnect, however many controllers remain.
    GameApp.controllersAdded=false;
    Iterator iterator = Controllers.getControllers().iterator();
    while(iterator.hasNext())
      {
        Object object = iterator.next();
      }
    
    if(Controllers.getControllers().size==0)
      {
      }
  }

  @Override
  public boolean buttonDown(Controller controller, int buttonCode)
  {
    boolean result = false;
    try
    {
      log("#"+getControllerIndex(controller)+", button "+buttonCode+" down");
      GameApp.instance.platform.isTvDevice();
      Action action = Action.NO_ACTION;
      // Several raw codes share each action. For example, 96 or 190 gives SELECT while Selector is
      // visible and BOOST otherwise, and 196 acts only while Selector is visible. Unlisted codes
      // stay NO_ACTION and the event is reported as not consumed.
      switch(buttonCode){
        case 1:
        case 97:
        case 189:action= Selector.visible?Action.NO_ACTION:Action.FREEZETIME;break;
        case 2:
        case 99:
        case 191:action=Action.STUNT;break;
        case 3:
        case 100:
        case 188:
        action= Selector.visible?Action.NO_ACTION:Action.BUYNITROUS;break;
        case 6:
        case 109:
        case 197:
      	action=Action.Back;break;
        case 96:
        case 190:
        if(Selector.visible)
        action=Action.SELECT;
        else
        action=Action.BOOST;
        break;
        case 196:action= Selector.visible?Action.SELECT:Action.NO_ACTION;break;
      }
      
        if(action.code!=Action.NO_ACTION.code)
        {
          game.keyDown(action.code);
          result = true;
        }
      }
    catch(Throwable t){
      t.printStackTrace();
    }
    return result ;
  }

  @Override
  public boolean buttonUp(Controller controller, int buttonCode)
  {
    boolean result = false;
    try
    {
      log("#"+getControllerIndex(controller)+", button "+buttonCode+" up");
      GameApp.instance.platform.isTvDevice();
      Action action = Action.NO_ACTION;
      // Unlike buttonDown, codes 1, 97 and 189 release FREEZETIME whatever Selector shows. A press
      // made while Selector was hidden therefore still gets its keyUp if Selector appears before
      // the release.
      switch(buttonCode){
      case 1:
      case 97:
      case 189:action= Action.FREEZETIME;break;
      case 2:
      case 99:
      case 191:action=Action.STUNT;break;
      case 3:
      case 100:
      case 188:
      action= Selector.visible?Action.NO_ACTION:Action.BUYNITROUS;break;
      case 6:
      case 109:
      case 197:
        action=Action.Back;break;
      case 96:
      case 190:
      action= Selector.visible?Action.SELECT:Action.BOOST;break;
      case 196:action= Selector.visible?Action.SELECT:Action.NO_ACTION;break;
      }
      if(action.code!=Action.NO_ACTION.code)
      {
        game.keyUp(action.code);
        result = true;
      }
      
    }
    catch(Throwable t){
  	t.printStackTrace();
    }
    return result;
  }

/**
 * Dead zone of 0.4. A value of 0.7 presses MOVE_FORWARD. Then -0.6 releases it and presses
 * MOVE_BACKWARD, and 0.2 releases that. A value of exactly ±0.4 matches neither branch and leaves
 * the held action unchanged. keyDown is sent again on every event past the threshold, even when
 * the action is already held.
 */
private boolean handleHorizontalAxis( float value)
{
  boolean isConsumed=false;
try{
        Action action = Action.NO_ACTION;
        if(Math.abs(value) > 0.4f) {
          if(value>0){
            action = Action.MOVE_FORWARD;
          }else{
            action = Action.MOVE_BACKWARD;
          }          
        } 
       
             
        if(Math.abs(value) < 0.4f){  
          if(this.horizontalAction != Action.NO_ACTION)
          {
            this.game.keyUp(this.horizontalAction.code);
            this.horizontalAction = Action.NO_ACTION;
            isConsumed = true;
          }
        }
        else
        {
          if(action != Action.NO_ACTION)
          {
            if(this.horizontalAction != Action.NO_ACTION && this.horizontalAction != action)
              game.keyUp(this.horizontalAction.code);
            game.keyDown(action.code);
            this.horizontalAction = action;
            isConsumed = true;
          }
        } 
      
    }catch(Throwable t){
  } 
  return isConsumed;
  }

  
  /**
   * Same scheme with a 0.9 threshold. Negative values press ACTION_UP and positive ones
   * ACTION_DOWN, so -0.95 gives UP.
   */
  private boolean handleVerticalAxis( float value)
  {
    boolean isConsumed=false; 
try{
      Action action = Action.NO_ACTION;
       if(Math.abs(value) > 0.9f) {
         if(value<0){
        	action = Action.ACTION_UP;
         }else{
        	action = Action.ACTION_DOWN;
         }          
       }
             
       if(Math.abs(value) < 0.9f){  
          if(this.verticalAction != Action.NO_ACTION)
          {
            this.game.keyUp(this.verticalAction.code);
            this.verticalAction = Action.NO_ACTION;
            isConsumed = true;
          }
        }
        else
        {
          if(action != Action.NO_ACTION)
          {
            if(this.verticalAction != Action.NO_ACTION && this.verticalAction != action)
              game.keyUp(this.verticalAction.code);
            game.keyDown(action.code);
            this.verticalAction = action;
            isConsumed = true;
          }
        } 
      
    }catch(Throwable t){
      t.printStackTrace();
    }   
  return isConsumed;
}

private boolean handleAxis(Controller controller, int axisIndex, float value)
{
    boolean isConsumed=false; 
      try
      {

          log("#"+getControllerIndex(controller)+", axis "+axisIndex+": "+value);
          GameApp.instance.platform.isTvDevice();

          // The name checks run in order on the lowercased name: "xbox" gives type 1, and
          // "station", "ps" or "usb" anywhere gives type 3, so "USB Gamepad" is type 3.
          if(controller.getName().toLowerCase().contains("xbox"))
          {
            controllerType=1;
          }
          else if(controller.getName().toLowerCase().contains("station")||controller.getName().toLowerCase().contains("ps")||controller.getName().toLowerCase().contains("usb"))
          {
            controllerType=3;
          }
          else
          {
            controllerType=2;
          }
            
          // Axes 0 and 1 are horizontal and vertical on every type. Axis 2 is ignored on type 1,
          // vertical on type 3 and horizontal on type 2. Axis 3 is horizontal on types 1 and 3 and
          // vertical on type 2. Axis 4 is vertical only on type 1. Axes routed to the same handler
          // share one held state: on type 1, axis 0 at 0.8 holds MOVE_FORWARD, and then axis 3 at
          // 0.1 releases it.
          switch(axisIndex){
            case 0:
              isConsumed=handleHorizontalAxis(value);
              break;
                 
            case 1:
               isConsumed=handleVerticalAxis(value);
        
              break;
            
            case 2:
              if(controllerType==1)
              {
                    // do nothing
              }
              else 
              {
                if(controllerType==3)
                {
                  isConsumed=handleVerticalAxis(value);
                }
                else
                {
                  isConsumed=handleHorizontalAxis(value);
                }
              }
              break;
            
            case 3:
              if(controllerType==1||controllerType==3)
                isConsumed=handleHorizontalAxis(value);
              else
                isConsumed=handleVerticalAxis(value);
              break;
            
            case 4:
              if(controllerType==1)
              {
                isConsumed=handleVerticalAxis(value);
              }
              else
              {
                    // do nothing
              }
              break;
              
              default:
              break;
          }
       }
       catch(Throwable t){
       t.printStackTrace();
       }
       
       
       return isConsumed;
    
}
  

  @Override
  public boolean axisMoved(Controller controller, int axisIndex, float value)
  {
    return handleAxis(controller,axisIndex,value);
  }

  /**
   * Center releases every held action, horizontal before vertical; a new direction on the same
   * axis releases the one held there. Diagonals and a center with nothing held return false.
   */
  @Override
  public boolean povMoved(Controller controller, int povIndex, PovDirection value)
  {
    boolean result = true;
    try
    {
      log("#"+getControllerIndex(controller)+", pov "+povIndex+": "+value);
      Action action = Action.NO_ACTION;
      GameApp.instance.platform.isTvDevice();
    switch(value){
      case center:
        if(horizontalAction!=Action.NO_ACTION)
        {
          game.keyUp(horizontalAction.code);
          horizontalAction = Action.NO_ACTION;
          if(verticalAction==Action.NO_ACTION)
            return result;
        }
        if(verticalAction!=Action.NO_ACTION)
        {
          game.keyUp(verticalAction.code);
          verticalAction = Action.NO_ACTION;
          return result;
        }
        break;
      case north:
        action = Action.ACTION_UP;break;
      case south:
        action = Action.ACTION_DOWN;break;
      case east:
        action = Action.MOVE_FORWARD;break;
      case west:
        action = Action.MOVE_BACKWARD;break;
    }
    // A hat direction releases only the other action on its own axis. Moving from north to east
    // keeps ACTION_UP held until center. keyDown is also repeated when the same direction arrives
    // twice.
    if(action!=Action.NO_ACTION)
    {
      if(action==Action.ACTION_UP||action==Action.ACTION_DOWN)
      {
        if(verticalAction!=Action.NO_ACTION&&verticalAction!=action)
          game.keyUp(verticalAction.code);
        verticalAction=action;
      }
      else
      {
        if(horizontalAction!=Action.NO_ACTION&&horizontalAction!=action)
          game.keyUp(horizontalAction.code);
        horizontalAction=action;
      }
      game.keyDown(action.code);
    }
    else
    {
      result = false;
    }
    }
    catch(Throwable t){
    	 t.printStackTrace();
    	 // Any exception marks the event as not consumed.
    	 result = false;
    }

    return result;
  }

  /**
   * Slider events are logged only and never consumed.
   */
  @Override
  public boolean xSliderMoved(Controller controller, int sliderIndex, boolean value)
  {
    log("#"+getControllerIndex(controller)+", x slider "+sliderIndex+": "+value);
    return false;
  }

  @Override
  public boolean ySliderMoved(Controller controller, int sliderIndex, boolean value)
  {
    log("#"+getControllerIndex(controller)+", y slider "+sliderIndex+": "+value);
    return false;
  }

  @Override
  public boolean accelerometerMoved(Controller controller, int accelerometerIndex, Vector3 value)
  {
    return false;
  }

  /**
   * The body is empty, so no log call in this class produces output, although callers still build
   * their message strings.
   */
  private static void log(String message){
  }

}
