package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
  static int frameInterval = 50;

  static boolean isRunning = true;

  public static final Font smallFont = Font.getFont(0, 0, 8);

  public static MonsterData[] actorTemplates;

  public static FightNpcData[] fightNpcs;

  public static EffectData[] effects;

  public static byte nextState = -1;

  public static byte pendingState = 0;

  static int choiceIndex = 0;

  public static Image bgImage2;

  public static Image buttonIcon;

  public static Image frameImage;

  AnimatedSprite loadingBar;

  DialogBox dialog2;

  static int cameraX = 0;

  static int cameraY = 0;

  HudOverlay board;

  Actor activeUnit;

  Actor companion;

  boolean companionVisible;

  AnimatedSprite companionSprite;

  static String currentBgm;

  boolean fading = false;

  boolean fadeOut = false;

  int wipeSpeed = 8;

  int fadeLevel = 0;

  boolean fadeStop = false;

  int popupY;

  int popupX;

  int popupTimer;

  int fadeTotal;

  int fadeCounter;

  String titleLine;

  String subtitleLine;

  boolean blackScreen;

  int dragStartX;

  int dragStartY;

  int fadeSteps;

  int lineWidth;

  int lineX;

  int lineY;

  int alpha;

  boolean autoPlay;

  boolean flashing;

  int flashCount;

  boolean animating;

  boolean randomFlash;

  Animator animator;

  boolean hasOverlay;

  Image overlayImage;

  boolean blackout;

  boolean hideDialog;

  static int mode = 0;

  public int scriptIndex;

  public int scriptSpeed;

  static Vector scriptLines = new Vector();

  static int scriptCount;

  static String[] varNames;

  static int[] pieceCounts;

  static int scriptLength = 1;

  static int scriptProgress = 0;

  static String scriptName;


  void drawLoading(Graphics g)
  {
    g.setClip(0, 0, 240, 320);
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, 240, 320);
    // The text is right-aligned against the 240 px screen edge.
    GameUtil.drawOutlinedString(
        g,
        "\u8bfb\u53d6\u4e2d" + (scriptProgress * 100 / scriptLength) + "%",
        240
            - smallFont.stringWidth("\u8bfb\u53d6\u4e2d"
                + (scriptProgress * 100 / scriptLength) + "%"), 300,
        16711635, 9068809);
    GameUtil.drawImage(g, frameImage, 10, 10, 0);
    dialog2.draw(g, 30, 120);
    loadingBar.draw(g, 200, 298, false);
    loadingBar.nextFrame();
  }


  void drawTextLines(Graphics g)
  {
    g.setClip(0, 0, 240, 320);
    if (blackScreen)
    {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
    }
    else
      drawScene(g);
    if (fadeCounter < fadeTotal - fadeSteps)
    {
      g.setColor(16777215);
    }
    else
    {
      // During the last fadeSteps frames the colour dims by 255 / fadeSteps per frame, e.g. 51 per
      // frame for 5 steps; fadeSteps must be nonzero once this branch runs.
      alpha -= 255 / fadeSteps;
      g.setColor(alpha, alpha, alpha);
    }
    if (fadeCounter < dragStartX)
    {
      // The line grows over dragStartX frames, e.g. width 200 over 20 frames is 50 px at frame 5.
      g.drawLine(lineX, lineY, lineX + lineWidth * fadeCounter
          / dragStartX, lineY);
    }
    else
    {
      g.drawLine(lineX, lineY, lineX + lineWidth, lineY);
    }
    if (fadeCounter > dragStartX)
    {
      if (fadeCounter < dragStartX + dragStartY)
      {
        // The clip height grows one pixel per frame while the text slides up, so the title is
        // revealed over dragStartY frames.
        g.setClip(
            (240 - smallFont.stringWidth(titleLine)) / 2,
            lineY - smallFont.getHeight()
                + (dragStartY - (fadeCounter - dragStartX)),
            smallFont.stringWidth(titleLine), fadeCounter - dragStartX);
        g.drawString(titleLine,
            (240 - smallFont.stringWidth(titleLine)) / 2,
            lineY - smallFont.getHeight()
                + (dragStartY - (fadeCounter - dragStartX)),
            0);
      }
      else
      {
        g.drawString(titleLine,
            (240 - smallFont.stringWidth(titleLine)) / 2,
            lineY - smallFont.getHeight(),
            0);
      }
    }
    if (fadeCounter > dragStartX + dragStartY)
    {
      if (fadeCounter < dragStartX + dragStartY + dragStartY)
      {
        g.setClip(
            (240 - smallFont.stringWidth(subtitleLine)) / 2,
            lineY,
            smallFont.stringWidth(subtitleLine), fadeCounter - dragStartX
                - dragStartY);
        g.drawString(subtitleLine,
            (240 - smallFont.stringWidth(subtitleLine)) / 2,
            lineY - (dragStartY - (fadeCounter - dragStartX - dragStartY)),
            0);
      }
      else
      {
        g.drawString(subtitleLine,
            (240 - smallFont.stringWidth(subtitleLine)) / 2,
            lineY,
            0);
      }
    }
  }


  void drawScene(Graphics g)
  {
    g.setClip(0, 0, 240, 320);
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    
    if (blackout)
    {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      return;
    }
    if (hideDialog)
    {
      g.setColor(16777215);
      g.fillRect(0, 0, 240, 320);
      return;
    }
    if (board != null && !autoPlay)
    {
      board.drawBackLayer(g, 0, 0);
    }
    paintSprites(g);
    if (board != null && !autoPlay)
    {
      board.drawFrontLayer(g, 0, 0);
    }
    if (companion != null && companionVisible)
    {
      companionSprite.draw(g, companionSprite.x - cameraX,
          companionSprite.y - cameraY, false);
      companionSprite.nextFrame();
    }
    if (currentBgm != null)
    {
      g.setClip(0, 0, 240, 320);
      GameUtil.drawOutlinedString(g, currentBgm,
          240 - smallFont.stringWidth(currentBgm), 2,
          16777215, 0);
    }
    if (animating)
    {
      animator.draw(g);
      if (randomFlash && GameUtil.random(0, 100) % 100 < 3)
      {
        flashCount = 2;
        flashing = true;
      }
    }
    if (hasOverlay)
    {
      GameUtil.drawImage(g, overlayImage, 0, 0, 0);
    }
    g.setClip(0, 0, 240, 320);
    g.setColor(0);
    if (fading)
    {
      // The wipe advances by wipeSpeed per frame and ends once fadeLevel drops below 0; the two
      // narrow bars trail the solid edge.
      fadeLevel -= wipeSpeed;
      if (fadeOut)
      {
        g.fillRect(0, 0, fadeLevel, 320);
        g.fillRect(fadeLevel + 3, 0, 8, 320);
        g.fillRect(fadeLevel + 8 + 3 + 6, 0, 4, 320);
      }
      else
      {
        g.fillRect(0, 0, 240 - fadeLevel,
            320);
        g.fillRect(240 - fadeLevel + 3, 0, 8,
            320);
        g.fillRect(240 - fadeLevel + 8 + 3 + 6, 0, 4,
            320);
      }
      if (fadeLevel < 0)
      {
        if (!fadeOut)
        {
          fadeStop = false;
        }
        setMode(0);
        fading = false;
      }
    }
    // Letterbox bars 50 px high at the top and bottom, cleared only when a wipe with fadeOut false
    // finishes.
    if (fadeStop)
    {
      g.fillRect(0, 0, 240, 50);
      g.fillRect(0, 270, 240, 50);
    }
    if (flashing)
    {
      // With flashCount set to 2, white fills frames at counts 2 and 0, so the screen flashes
      // white, normal, white, and then the flash ends.
      if (flashCount % 2 == 0)
      {
        g.setColor(-1);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
      }
      if (flashCount > 0)
      {
        flashCount--;
      }
      else
      {
        flashing = false;
      }
    }
  }


  void updateCamera()
  {
    // Puts the active unit at the screen centre (120, 160), then clamps so the view stays inside
    // the board.
    int cameraX2 = activeUnit.x - 120;
    int cameraY2 = activeUnit.y - 160;
    if (cameraX2 < 0)
    {
      cameraX2 = 0;
    }
    else if (cameraX2 > board.width - 240)
    {
      cameraX2 = board.width - 240;
    }
    if (cameraY2 < 0)
    {
      cameraY2 = 0;
    }
    else if (cameraY2 > board.height - 320)
    {
      cameraY2 = board.height - 320;
    }
    // This runs after clamping and overrides it: a board narrower than the screen gets a negative
    // offset that centres it, e.g. width 200 gives cameraX -20.
    if (board.width < 240)
    {
      cameraX2 = (board.width - 240) / 2;
    }
    if (board.height < 320)
    {
      cameraY2 = (board.height - 320) / 2;
    }
    cameraX = cameraX2;
    cameraY = cameraY2;
  }


  boolean loadScript(String fileName)
  {
    mode = 1;
    scriptIndex = 0;
    scriptSpeed = 0;
    String name = fileName;
    if (name == null)
      return false;
    if (name.trim().length() <= 0)
    {
      return false;
    }
    scriptName = fileName;
    DataInputStream is = new DataInputStream(
        getClass().getResourceAsStream("/script" + fileName));
    scriptLines.removeAllElements();
    for (;;)
    {
      try
      {
        String str = is.readUTF();
        scriptLines.addElement(str);
      }
      catch (EOFException eofException)
      {
        break;
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
        break;
      }
    }
    // count the lines before the first '\005' marker line
    int count = 0;
    // Only lines before the first line equal to "\005" count towards scriptLength, which drives
    // the loading percentage.
    for (int i = 0; i < scriptLines.size()
        && ((String) scriptLines.elementAt(i)).compareTo(String
            .valueOf('\005')) != 0; i++)
    {
      count++;
    }
    scriptLength = count;
    scriptProgress = 0;
    try
    {
      is.close();
      is = null;
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    mode = 0;
    return true;
  }


  final void runScriptStep()
  {
    if (mode == 0)
    {
      // scriptSpeed is a frame delay: while it is positive no command runs, otherwise one command
      // runs per call.
      if (scriptSpeed > 0)
      {
        scriptSpeed--;
        return;
      }
      if (scriptIndex < scriptLines.size())
      {
        runCommand((String) scriptLines.elementAt(scriptIndex));
        scriptIndex++;
        scriptProgress = scriptIndex;
      }
      else
      {
        // Mode 2 marks the script finished, and the lines are dropped.
        mode = 2;
        scriptLines.removeAllElements();
        GameUtil.endScript();
      }
    }
  }


  final String getArg(String command, int index)
  {
    try
    {
      // The first character is the command code; a trailing comma is appended so the last field is
      // terminated, e.g. "m3,4" gives field 2 = "4".
      String str = command.substring(1, command.length()).trim();
      if (str.length() <= 0)
      {
        return null;
      }
      str += ",";
      if (splitArg(str, index, ",").equals(""))
      {
        return null;
      }
      return splitArg(str, index, ",");
    }
    catch (Exception ex)
    {
      // Any failure, including a null or short command, yields null.
      return null;
    }
  }


  final boolean getBoolArg(String command, int index)
  {
    try
    {
      // Only a case-insensitive "true" gives true; a missing argument gives false.
      if (getArg(command, index).toLowerCase().compareTo("true") != 0)
        return false;
    }
    catch (Exception ex)
    {
      return false;
    }
    return true;
  }


  final int getIntArg(String command, int index)
  {
    try
    {
      String str = getArg(command, index).trim();
      // A known variable name (case-insensitive) takes precedence over reading the text as a
      // number; failures give 0.
      if (indexOfVar(str) >= 0)
      {
        return getVar(str);
      }
      return parseInt(getArg(command, index));
    }
    catch (Exception ex)
    {
      return 0;
    }
  }


  // returns the index-th (1-based) separated field of source, trimmed
  static String splitArg(String source, int index, String separator)
  {
    // Index is 1-based; 0, negative or past the last field gives null, e.g. splitArg("a,b,", 3,
    // ",") is null.
    if (index <= 0)
      return null;
    int i = 0;
    int i2 = 0;
    for (int i3 = 0; i3 < index; i3++)
    {
      if (i3 == 0)
      {
        i = i2;
      }
      else
      {
        i = i2 + separator.length();
      }
      if (i >= source.length())
      {
        return null;
      }
      i2 = source.indexOf(separator, i);
    }
    if (i2 == -1)
    {
      return source.substring(i).trim();
    }
    return source.substring(i, i2).trim();
  }


  static final int indexOfVar(String str) {
    for (int i = 0; i < scriptCount; i++)
    {
      try
      {
        // Case-insensitive; the first match wins, and a null entry is skipped.
        if (varNames[i].toLowerCase().compareTo(
            str.toLowerCase()) != 0)
          continue;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        continue;
      }
      return i;
    }
    return -1;
  }


  static int getVar(String str) {
    for (int i = 0; i < scriptCount; i++)
    {
      if (varNames[i].toLowerCase().compareTo(
          str.toLowerCase()) != 0)
        continue;
      return pieceCounts[i];
    }
    // An unknown name reads as 0.
    return 0;
  }


  static int parseInt(String source)
  {
    int digital = 0;
    try
    {
      digital = Integer.valueOf(source).intValue();
    }
    catch (Exception ex2)
    {
      digital = 0;
    }
    return digital;
  }


  static void setVar(String name, int value) {
    // The name must already exist; otherwise indexOfVar returns -1 and the store throws.
    pieceCounts[indexOfVar(name)] = value;
  }


  final boolean evalComparison(String expression)
  {
    String operator = "";
    int index1 = 0;
    
    // "]" stands for >= and "[" for <=
    String[] signs = { "<", "=", ">", "!", "]", "[" };
    int operatorIndex = 0;
    int index2 = 0;
    
    // Signs are tried in array order and the first one present wins, whatever its position, so
    // each comparison should hold a single sign character.
    for (int i = 0; i < signs.length; i++)
    {
      index2 = expression.indexOf(signs[i]);
      if (index2 >= 0)
      {
        operatorIndex = i;
        break;
      }
    }
    if (index2 < 0)
    {
      return false;
    }
    int a = getVar(expression.substring(0, index2));
    String b2 = expression.substring(index2 + 1, expression.length());
    int b = getVar(b2);

    // A variable on the right that resolves to 0 is indistinguishable from an unknown name, so the
    // text is parsed as a number instead, and non-numeric text gives 0.
    if (getVar(b2) == 0)
    {
      b = parseInt(expression.substring(index2 + 1, expression.length()));
    }

    switch (operatorIndex)
    {
      case 0:
        return a < b;

      case 1:
        return a == b;

      case 2:
        return a > b;

      case 3:
        return a != b;

      case 4:
        return a >= b;

      case 5:
        return a <= b;

      default:
        return true;
    }
  }


  final boolean evalCondition(String expr)
  {
    // Only one connective is handled: the text is split once at "&&" or "||", and a connective at
    // position 0 is not treated as a split.
    int andPos = expr.indexOf("&&");
    int orPos = expr.indexOf("||");
    String left = "";
    String right = "";
    if (andPos > 0)
    {
      left = expr.substring(0, andPos).trim();
      right = expr.substring(andPos + 2, expr.length()).trim();
    }
    if (orPos > 0)
    {
      left = expr.substring(0, orPos).trim();
      right = expr.substring(orPos + 2, expr.length()).trim();
    }
    
    if (andPos > 0)
    {
      return evalComparison(left) && evalComparison(right);
    }

    if (orPos > 0)
    {
      return evalComparison(left) || evalComparison(right);
    }

    return evalComparison(expr);
  }
}
