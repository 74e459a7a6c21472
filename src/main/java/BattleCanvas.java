/*
 * Runs a small side-view shooting game on a full-screen canvas. The constructor starts a thread
 * that repaints about every 50 ms, and paint both draws and advances the game, so each frame's
 * logic runs inside the drawing calls. An int state selects the screen: 9 splash, 1 menu, 2 play,
 * 3 help, 4 about, 5 pause menu, 6 level-clear scene, 7 end screen and 8 game over; keyPressed
 * moves between them. Each level is a 7 by 8 grid of tile codes in map, and loadLevel turns some
 * codes into mover, cannon and missile arrays. Shots and enemies are int rows whose first column
 * is an active flag, and key handlers only set fields such as moveDir, keyHeld and firing, which
 * the next painted frame reads.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Serves as its own Runnable: the constructor starts a thread on this object whose loop drives
 * every frame, and all game state lives in the fields below, written by key events and read by
 * paint.
 */
public class BattleCanvas extends FullCanvas implements Runnable {

    private Display display;
    private final BattleMidlet midlet;
    Thread thread;
    /**
     * True from the frame checkMissileLaunch fires until moveMissile sees the missile leave the
     * screen, a shield absorbs it, or resetLevelState clears it; while it is false, paint draws
     * the missile resting at its start tile.
     */
    boolean missileLaunched;
    /**
     * Set while the pause menu (state 5) is open from play; the help screen reads it to return to
     * the pause menu instead of the main menu, and while it is set play draws only the map, the
     * arrow and the status bar.
     */
    private boolean pausedGame = false;
    /**
     * Pixel position of the one tracked missile; once launched, moveMissile lowers missileY by 2
     * each frame, so it no longer matches the start tile.
     */
    int missileY;
    int missileX;
    /**
     * Set by hideNotify during play or the clear scene; it stops every position update and frame
     * counter that tests it, and keyPressed swallows every key until code -7 clears it.
     */
    private boolean paused;
    /**
     * Phase of the shared mover motion: 1 after a code 4 mover turned the group upward, 0 after a
     * code 5 mover turned it downward.
     */
    private int moverPhase = 0;
    /**
     * Frames spent in the clear scene; drawClearScene moves on to the end screen when it reaches
     * 100.
     */
    private int timer = 0;
    /**
     * Frames of the splash screen; paint switches to the menu once it passes 40, and it stays
     * above 40 afterwards.
     */
    private int splashTimer = 0;
    int spare;
    //2:运行 3:帮助 4:关于
    int state = 9;
    /**
     * Set by drawEnemies to the top-left corner of the last enemy it drew in a frame.
     */
    int lastY;
    int lastX;
    /**
     * Y pixel of the menu cursor image, shared by both menus: the main menu steps 12 px through
     * 60, 72, 84 and 96, the pause menu 15 px through 60, 75, 90 and 105, and selection matches
     * these exact values.
     */
    int menuCursor = 60;
    /**
     * Top-left pixel of the player sprite, which the collision code treats as roughly 15 by 15 px.
     */
    int playerX;
    int playerY;
    /**
     * Game action of the last key pressed in play; keyReleased leaves it unchanged, so
     * movePlayerByKey keeps testing that direction after the key is let go.
     */
    int moveDir;
    int screenWidth;
    int screenHeight;
    /**
     * Size of the last vertical and horizontal step taken; 0 marks a step that an edge blocked.
     */
    int stepYMove;
    int stepXMove;
    /**
     * Rows {type 4 or 5, x, y} built by initLevelObjects; drawMovers moves every row by the same
     * moverSpeed.
     */
    private int[][] movers;
    /**
     * One speed for all movers, in px per frame: positive moves down, negative up. It starts at 2,
     * is only ever set to 1 or -1 at the turning points, and is not reset between levels.
     */
    private int moverSpeed = 2;
    /**
     * Rows {x, y, 9}; paint and checkMissileLaunch only test it for null, and moveMissile sets it
     * to null once the missile has flown off the screen.
     */
    private int[][] missiles;
    /**
     * Set to 10 for each new game; a hit lowers it while it is above -1, and paint shows game over
     * once it is below 0, so the 11th unshielded hit ends the game.
     */
    int lives = 10;
    /**
     * 1 faces left and 2 right; it picks the player image and the direction of new player shots,
     * and keyPressed sets it on LEFT and RIGHT.
     */
    int facing = 1;
    /**
     * Rows {active, x, y, cannon code}: shots from code 6 cannons move left and shots from code 7
     * cannons move right.
     */
    private int[][] cannonBullets;
    /**
     * Rows {x, y, 6 or 7} at each cannon tile's top-left corner; every play frame paint asks each
     * of them to fire.
     */
    private int[][] cannons;
    /**
     * Auto-fire switch: while it is true, paint calls addPlayerBullet every frame and that method
     * paces the shots.
     */
    boolean firing;
    /**
     * Rows {active, x, y, direction}; a row with 0 in column 0 is dead and is dropped at the next
     * add.
     */
    int[][] bullets;
    /**
     * Counts frames in which the player is drawn alive and drops to 0 while dead; addPlayerBullet
     * paces shots on it.
     */
    int frameTimer;
    /**
     * Set only by a code 5 cell in initLevelObjects; drawing, moving and colliding with every
     * mover, code 4 included, depend on it.
     */
    boolean hasBouncers;
    /**
     * Set when pickupItem takes a code 10 tile.
     */
    boolean collected;

    /**
     * Rows {active, x, y, direction 1 left or 2 right}, fired by type 1 enemies.
     */
    int[][] enemyBullets;
    /**
     * Rows {active, x, y, type, direction, run}: direction 1 left or 2 right, run 1 up or 2 down.
     */
    int[][] enemies;
    /**
     * Last horizontal and vertical step moveEnemies applied.
     */
    int stepX;
    int stepY;
    /**
     * Counts frames while enemies exist and paces enemy shots in addEnemyBullet.
     */
    int tick;
    /**
     * Counts frames while cannons exist and paces cannon shots in addCannonBullet.
     */
    int cannonFrame;
    /**
     * Three rows {sprite index, x, y} for the stones of the clear scene, made by initClearScene.
     */
    private int[][] clearSceneStones;
    /**
     * Position of the shield image as it falls and slides in the clear scene; both go back to 0
     * when the scene ends.
     */
    private int fallY;
    private int fallX;
    /**
     * Set when a hit lands with lives at -1 or below; the player is then neither drawn nor moved
     * by movePlayer, and only the game over key clears it.
     */
    boolean dead;
    /**
     * Current level, 1 to 5; checkLevelAdvance raises it, and 6 makes paint start the clear scene.
     */
    private int level = 1;
    /**
     * Grid of 7 rows by 8 columns of tile codes: 0 empty, 1 to 3 stone, 4 and 5 movers, 6 and 7
     * cannons, 8 shield, 9 missile, 10 item and 11 extra life; drawMap uses each code as an index
     * into sprites.
     */
    int[][] map;
    /**
     * Absorbs one hit: every harmful contact except a mover clears it instead of costing a life.
     */
    boolean shielded;
    /**
     * Tile size in px; every pixel-to-tile conversion divides by these, so x / 16 is the column
     * and y / 16 the row.
     */
    private int tileWidth = 16;
    private int tileHeight = 16;
    /**
     * Counts FIRE presses in play; an odd count turns firing on and an even count turns it off.
     */
    int fireToggle;
    /**
     * True from a direction or FIRE press until any of those keys is released; movePlayer only
     * moves while it is set.
     */
    boolean keyHeld;

    private Image playerLeftImg;
    private Image playerBulletImg;

    private Image enemy1LeftImg;
    private Image enemy1RightImg;
    private Image enemy2LeftImg;
    private Image enemy2RightImg;
    private Image enemyBulletImg;

    private Image doubleBulletLeftImg;
    private Image doubleBulletRightImg;
    private boolean idle = false;
    /**
     * Tile and object images indexed by map code, so a tile's code is also the slot of its image.
     */
    Image[] sprites = new Image[13];
    Image cannonBulletRightImg;
    Image cannonBulletLeftImg;

    private Image playerRightImg;
    Image menuImage;
    Image pauseImg;
    Image endImage;
    Image logoImg;
    Image splashBox;
    Image nextLeftImg;
    Image nextDownImg;
    Image nextRightImg;
    Image shieldedRightImg;
    Image shieldedLeftImg;
    Image deadImage;

    /**
     * The screen size is read once here and used by all movement and bounds code. Only the splash
     * images are loaded now; the menu and game sets are loaded and released as the state changes.
     * The thread starts last, after the fields the first paint reads are set.
     */
    public BattleCanvas(BattleMidlet midlet, Display d) {

        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.midlet = midlet;
        this.display = d;
        loadStartImages();
        thread = new Thread(this);
        thread.start();


    }

    /**
     * Adds a player bullet as a row {active, x, y, direction}; direction is the current facing
     * value, 1 left or 2 right. The first bullet is added at once, and after that only on frames
     * where frameTimer % 6 == 1, which is one bullet every six drawn frames.
     */
    protected void addPlayerBullet(int x, int y, int d) {
        if (firing) {
            if (bullets == null) {
                bullets = new int[1][4];
                bullets[0][0] = 1;        // 激活
                bullets[0][1] = x;
                bullets[0][2] = y;
                bullets[0][3] = d;        // 方向
            } else if (frameTimer % 6 == 1) {
                // Dead rows, cleared by clipping, the edge check or an enemy hit, are not copied,
                // so the array is rebuilt from the live shots plus the new one.
                int count = 0;
                for (int i = 0; i < bullets.length; i++) {
                    if (bullets[i][0] != 0) count++;
                }

                int[][] temp = new int[count + 1][4];
                int index = 0;
                for (int i = 0; i < bullets.length; i++) {
                    if (bullets[i][0] != 0) {
                        temp[index][0] = bullets[i][0];
                        temp[index][1] = bullets[i][1];
                        temp[index][2] = bullets[i][2];
                        temp[index][3] = bullets[i][3];
                        index++;
                    }
                }
                temp[index][0] = 1;
                temp[index][1] = x;
                temp[index][2] = y;
                temp[index][3] = d;
                bullets = null;
                // The array gets one row more than temp, and that last row stays all zero, so it
                // reads as a dead shot and is dropped at the next add. Example: 3 rows with 2 live
                // give a temp of 3 rows and a new array of 4 whose last row is empty.
                bullets = new int[temp.length + 1][4];
                for (int i = 0; i < index + 1; i++) {
                    bullets[i][0] = temp[i][0];
                    bullets[i][1] = temp[i][1];
                    bullets[i][2] = temp[i][2];
                    bullets[i][3] = temp[i][3];
                }
            }
        }
    }

    /**
     * Same rebuild as addPlayerBullet, paced by cannonFrame % 60 == 1. paint raises cannonFrame
     * once per frame and then calls this for each cannon, so on frames 1, 61, 121 and so on every
     * cannon adds one shot. With the 50 ms sleep in run, a frame lasts at least 50 ms, so a cannon
     * fires at most once every 3 s.
     */
    protected void addCannonBullet(int x, int y, int d) {
        if (cannonBullets == null) {
            cannonBullets = new int[1][4];
            cannonBullets[0][0] = 1;        // 激活
            cannonBullets[0][1] = x;
            cannonBullets[0][2] = y;
            cannonBullets[0][3] = d;        // 方向
        } else if (cannonFrame % 60 == 1) {
            int count = 0;
            for (int i = 0; i < cannonBullets.length; i++) {
                if (cannonBullets[i][0] != 0) count++;
            }

            int[][] temp = new int[count + 1][4];
            int index = 0;
            for (int i = 0; i < cannonBullets.length; i++) {
                if (cannonBullets[i][0] != 0) {
                    temp[index][0] = cannonBullets[i][0];
                    temp[index][1] = cannonBullets[i][1];
                    temp[index][2] = cannonBullets[i][2];
                    temp[index][3] = cannonBullets[i][3];
                    index++;
                }
            }
            temp[index][0] = 1;
            temp[index][1] = x;
            temp[index][2] = y;
            temp[index][3] = d;
            cannonBullets = null;
            cannonBullets = new int[temp.length + 1][4];
            for (int i = 0; i < index + 1; i++) {
                cannonBullets[i][0] = temp[i][0];
                cannonBullets[i][1] = temp[i][1];
                cannonBullets[i][2] = temp[i][2];
                cannonBullets[i][3] = temp[i][3];
            }
        }
    }

    /**
     * Only the tile under the shot's top-left corner is tested, and a shot past the right or
     * bottom edge tests the clamped last column or row instead of being cleared. Example: a code 7
     * shot from (0, 64) on level 2 finds only empty tiles in row 4 and keeps flying until
     * removeOffscreenCannonBullets drops it past x 170.
     */
    private void clipCannonBullets() {
        if (cannonBullets != null) {
            for (int i = 0; i < cannonBullets.length; i++) {
                if (cannonBullets[i][0] != 0) {
                    // Rows run 0 to 6 and columns 0 to 7, since the map is 7 by 8 tiles of 16 px,
                    // which is 112 by 128 px. Clamping keeps indices inside the map. Java int
                    // division truncates toward zero, so x or y from -15 to -1 still gives index 0.
                    int row = cannonBullets[i][2] / tileHeight;  // 行
                    int col = cannonBullets[i][1] / tileWidth; // 列
                    if (row > 6) {
                        row = 6;
                    }
                    if (col > 7) {
                        col = 7;
                    }

                    if (map[row][col] == 1) {   // 地面
                        cannonBullets[i][0] = 0;
                    } else if (map[row][col] == 2) {
                        cannonBullets[i][0] = 0;
                    } else if (map[row][col] == 3) {
                        cannonBullets[i][0] = 0;

                    }
                }
            }
        }
    }

    // 添加敌人
    protected void addEnemy(int x, int y, int type, int direction, int run) {
        // No pacing here: each call adds exactly one live row, so spawnLevelEnemies gets every
        // enemy it asks for.
        if (enemies == null) {
            enemies = new int[1][6];
            enemies[0][0] = 1;        // 激活
            enemies[0][1] = x;
            enemies[0][2] = y;
            enemies[0][3] = type;
            enemies[0][4] = direction;
            enemies[0][5] = run;
        } else {
            // Enemies killed by shots or by contact are dropped during this copy.
            int count = 0;
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i][0] != 0) count++;
            }

            // 临时数组
            int[][] temp = new int[count + 1][6];
            int index = 0;
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i][0] != 0) {
                    temp[index][0] = enemies[i][0];
                    temp[index][1] = enemies[i][1];
                    temp[index][2] = enemies[i][2];
                    temp[index][3] = enemies[i][3];
                    temp[index][4] = enemies[i][4];
                    temp[index][5] = enemies[i][5];
                    index++;
                }
            }

            // 添加新的敌人
            temp[index][0] = 1;
            temp[index][1] = x;
            temp[index][2] = y;
            temp[index][3] = type;
            temp[index][4] = direction;
            temp[index][5] = run;

            // 重新创建enemies数组
            enemies = null;
            // As with the shot lists, the extra last row stays zero and counts as a dead enemy.
            enemies = new int[temp.length + 1][6];
            for (int i = 0; i < index + 1; i++) {
                enemies[i][0] = temp[i][0];
                enemies[i][1] = temp[i][1];
                enemies[i][2] = temp[i][2];
                enemies[i][3] = temp[i][3];
                enemies[i][4] = temp[i][4];
                enemies[i][5] = temp[i][5];
            }
        }
    }

    /**
     * Turns map codes into objects. Codes 4 and 5 become movers {type, x, y}, 6 and 7 become
     * cannons {x, y, type}, and 9 becomes missiles {x, y, 9}. Pixel positions are column or row
     * times 16.
     */
    private void initLevelObjects() {
        // 计数各类物体
        int moverCount = 0;
        int cannonCount = 0;
        int missileCount = 0;

        // 计数
        for (int row = 0; row < map.length; row++) {
            for (int col = 0; col < map[row].length; col++) {
                if (map[row][col] == 4 || map[row][col] == 5) {
                    moverCount++;
                } else if (map[row][col] == 6 || map[row][col] == 7) {
                    cannonCount++;
                } else if (map[row][col] == 9) {
                    missileCount++;
                }
            }
        }

        // 初始化数组大小
        if (moverCount > 0) {
            movers = new int[moverCount][3];
        }
        if (cannonCount > 0) {
            cannons = new int[cannonCount][3];
        }
        if (missileCount > 0) {
            missiles = new int[missileCount][3];
        }

        // 填充对象数据
        int moverIndex = 0;
        int cannonIndex = 0;
        int missileIndex = 0;

        for (int row = 0; row < map.length; row++) {
            for (int col = 0; col < map[row].length; col++) {
                // 齿轮(类型4)
                if (map[row][col] == 4) {
                    // Mover and missile cells are reset to 0 so drawMap paints an empty tile there
                    // and the object is drawn separately. Cannon cells (6, 7) stay in the map:
                    // drawMap draws them, and checkCollisions treats them as harmful tiles.
                    map[row][col] = 0;
                    // Example on level 1: row 0 is scanned first, so movers[0] is the code 5 cell
                    // at row 0, column 3, at (48, 0), and movers[1] is the code 4 cell at row 3,
                    // column 3, at (48, 48).
                    movers[moverIndex][0] = 4;           // 类型
                    movers[moverIndex][1] = col * tileWidth;   // x
                    movers[moverIndex][2] = row * tileHeight;   // y
                    moverIndex++;
                }

                // 齿轮(类型5)
                else if (map[row][col] == 5) {
                    map[row][col] = 0;
                    movers[moverIndex][0] = 5;
                    movers[moverIndex][1] = col * tileWidth;
                    movers[moverIndex][2] = row * tileHeight;
                    moverIndex++;
                    hasBouncers = true;
                }

                // 左射子弹
                else if (map[row][col] == 6) {
                    // Example on level 2: the code 7 cells in column 0 of rows 2 and 4 become
                    // cannons at (0, 32) and (0, 64).
                    cannons[cannonIndex][0] = col * tileWidth;
                    cannons[cannonIndex][1] = row * tileHeight;
                    cannons[cannonIndex][2] = 6;
                    cannonIndex++;
                }

                // 右射子弹
                else if (map[row][col] == 7) {
                    cannons[cannonIndex][0] = col * tileWidth;
                    cannons[cannonIndex][1] = row * tileHeight;
                    cannons[cannonIndex][2] = 7;
                    cannonIndex++;
                }

                // 导弹
                else if (map[row][col] == 9) {
                    map[row][col] = 0;
                    // Example: level 2's code 9 cell at row 2, column 3 gives a missile at (48,
                    // 32).
                    missiles[missileIndex][0] = col * tileWidth;
                    missiles[missileIndex][1] = row * tileHeight;
                    missiles[missileIndex][2] = 9;
                    // missileX and missileY take the last code-9 cell scanned. Only one missile
                    // position is tracked for drawing and collision.
                    missileX = col * tileWidth;
                    missileY = row * tileHeight;

                    missileIndex++;
                }
            }
        }
    }

    /**
     * Moves the player only while a direction key is held: up 5 px, down, left and right 4 px.
     * When the player touches a screen edge, only moves away from that edge are applied. FIRE
     * matches no branch, so pressing fire stops movement.
     */
    public void movePlayer() {
        if (!dead) {
            if (keyHeld) {
                // Example on a 128 by 128 screen: inside playerX 1 to 116 and playerY 1 to 122
                // every direction moves without further checks.
                if (playerX > 0 && playerX < screenWidth - 11 && playerY > 0 && playerY < screenHeight - 5) {
                    if (moveDir == Canvas.UP) {
                        stepYMove = 5;
                        playerY -= stepYMove;
                    } else if (moveDir == Canvas.DOWN) {
                        stepYMove = 4;
                        playerY += stepYMove;
                    } else if (moveDir == Canvas.LEFT) {
                        stepXMove = 4;
                        playerX -= stepXMove;
                    } else if (moveDir == Canvas.RIGHT) {
                        stepXMove = 4;
                        playerX += stepXMove;
                    }
                } else if (playerX <= 0) {
                    // 左侧碰撞
                    if (moveDir == Canvas.LEFT) {
                        stepXMove = 0;          // 阻止左移
                    } else if (moveDir == Canvas.RIGHT) {
                        stepXMove = 4;
                        playerX += stepXMove;
                    } else if (moveDir == Canvas.UP) {
                        // Along the left edge vertical moves go on while playerY stays within 0 to
                        // screenHeight.
                        if (playerY < 0) {
                            stepYMove = 0;
                        } else {
                            stepYMove = 5;
                            playerY -= stepYMove;
                        }
                    } else if (moveDir == Canvas.DOWN) {
                        if (playerY > screenHeight) {
                            stepYMove = 0;
                        } else {
                            stepYMove = 4;
                            playerY += stepYMove;
                        }
                    }
                }

                // 右侧碰撞
                else if (playerX >= screenWidth - 12) {
                    if (moveDir == Canvas.LEFT) {
                        stepXMove = 4;
                        playerX -= stepXMove;
                    } else if (moveDir == Canvas.RIGHT) {
                        stepXMove = 0;  // 阻止右移
                    } else if (moveDir == Canvas.UP) {
                        if (playerY < 0) {
                            stepYMove = 0;
                        } else {
                            stepYMove = 5;
                            playerY -= stepYMove;
                        }
                    } else if (moveDir == Canvas.DOWN) {
                        if (playerY > screenHeight) {
                            stepYMove = 0;
                        } else {
                            stepYMove = 4;
                            playerY += stepYMove;
                        }
                    }
                }

                // 顶部碰撞
                else if (playerY <= 0) {
                    if (moveDir == Canvas.UP) {
                        stepYMove = 0;
                    } else if (moveDir == Canvas.DOWN) {
                        stepYMove = 4;
                        playerY += stepYMove;
                    } else if (moveDir == Canvas.LEFT) {
                        if (playerX < 0) {
                            stepXMove = 0;
                        } else {
                            stepXMove = 4;
                            playerX -= stepXMove;
                        }
                    } else if (moveDir == Canvas.RIGHT) {
                        if (playerX > screenWidth) {
                            stepXMove = 0;
                        } else {
                            stepXMove = 4;
                            playerX += stepXMove;
                        }
                    }
                }

                // 底部碰撞
                else if (playerY + 15 >= screenHeight - 4) {
                    if (moveDir == Canvas.DOWN) {
                        stepYMove = 0;
                    } else if (moveDir == Canvas.UP) {
                        stepYMove = 4;
                        playerY -= stepYMove;
                    } else if (moveDir == Canvas.LEFT) {
                        if (playerX < 0) {
                            stepXMove = 0;
                        } else {
                            stepXMove = 4;
                            playerX -= stepXMove;
                        }
                    } else if (moveDir == Canvas.RIGHT) {
                        if (playerX > screenWidth - 15) {
                            stepXMove = 0;
                        } else {
                            stepXMove = 4;
                            playerX += stepXMove;
                        }
                    }
                }

            }


        }
    }

    /**
     * Each level's exit is a box the player's 15 px sprite must lie fully inside; entering it
     * raises the level and startLevel builds the next map and places the player. Example on level
     * 1: playerX from 1 to 12 and playerY from 31 to 74, beside the arrow drawNextArrow draws at
     * (0, 30).
     */
    public void checkLevelAdvance() {
        switch (level) {
            case 1:
                if (playerX > 0 && playerX + 15 < 28 && playerY > 30 && playerY + 15 < 90) {
                    level++;
                    startLevel();
                }

                break;
            case 2:
                if (playerX > screenWidth - 27 && playerX + 15 < screenWidth && playerY > 5 && playerY + 15 < 79) {
                    level++;
                    startLevel();
                }
                break;
            case 3:
                if (playerX > 60 && playerX + 15 < 118 && playerY > screenHeight - 26 && playerY < screenHeight) {
                    level++;
                    startLevel();
                }
                break;
            case 4:
                if (playerX > 60 && playerX + 15 < 118 && playerY > screenHeight - 30 && playerY < screenHeight) {
                    level++;
                    startLevel();
                }
                break;
            case 5:
                // Level 5 raises the level without calling startLevel; paint sees level 6 later in
                // the same frame and starts the clear scene.
                if (playerX > -3 && playerX + 15 < 27 && playerY > 30 && playerY + 15 < 80) {
                    level++;
                }
                break;
        }
    }

    /**
     * Unlike cannon shots, a player shot whose row passes 6 or column passes 7, at y 112 or x 128
     * and beyond, is cleared at once; otherwise a stone under its top-left corner clears it.
     * Example: a shot at (70, 50) tests map[3][4].
     */
    public void clipPlayerBullets() {
        if (bullets != null) {
            for (int i = 0; i < bullets.length; i++) {
                if (bullets[i][0] != 0) {

                    int row = bullets[i][2] / tileHeight;  // 行
                    int col = bullets[i][1] / tileWidth; // 列
                    if (row > 6) {
                        row = 6;
                        bullets[i][0] = 0;
                    }
                    if (col > 7) {
                        col = 7;
                        bullets[i][0] = 0;
                    }

                    if (map[row][col] == 1) {   // 石头
                        bullets[i][0] = 0;
                    } else if (map[row][col] == 2) {
                        bullets[i][0] = 0;
                    } else if (map[row][col] == 3) {
                        bullets[i][0] = 0;

                    }
                }

            }
        }
    }

    /**
     * Clears per-level objects, flags and the cannon and enemy shots. The map is left as it is.
     */
    private void resetLevelState() {
        // 重置状态
        hasBouncers = false;
        missileLaunched = false;
        // 清空各类对象数组
        movers = null;
        cannons = null;
        enemies = null;
        missiles = null;
        cannonBullets = null;
        enemyBullets = null;
    }

    /**
     * Launches the missile once the player is within 30 px horizontally and above it (playerY <
     * missileY). For example, the level-2 missile at column 3 gives missileX 48, so it triggers for
     * player x from 18 to 78.
     */
    public void checkMissileLaunch() {
        if (!missileLaunched && missiles != null) {
            int dx = Math.abs(playerX - missileX);
            if (dx <= 30 && playerY < missileY) {
                missileLaunched = true;
            }
        }
    }

    public void exitGame() {
        display = null;
        thread = null;
        midlet.notifyDestroyed();
    }

    /**
     * Same rebuild as the other shot lists, paced by tick % 10 == 1. moveEnemies calls this only
     * for type 1 enemies, so on frames 1, 11, 21 and so on each type 1 enemy adds one shot, and
     * types 2 and 3 do not fire.
     */
    protected void addEnemyBullet(int x, int y, int d) {
        if (enemyBullets == null) {
            enemyBullets = new int[1][4];
            enemyBullets[0][0] = 1;        // 激活
            enemyBullets[0][1] = x;
            enemyBullets[0][2] = y;
            enemyBullets[0][3] = d;        // 方向
        } else if (tick % 10 == 1) {
            int count = 0;
            for (int i = 0; i < enemyBullets.length; i++) {
                if (enemyBullets[i][0] != 0) count++;
            }

            int[][] temp = new int[count + 1][4];
            int index = 0;
            for (int i = 0; i < enemyBullets.length; i++) {
                if (enemyBullets[i][0] != 0) {
                    temp[index][0] = enemyBullets[i][0];
                    temp[index][1] = enemyBullets[i][1];
                    temp[index][2] = enemyBullets[i][2];
                    temp[index][3] = enemyBullets[i][3];
                    index++;
                }
            }
            temp[index][0] = 1;
            temp[index][1] = x;
            temp[index][2] = y;
            temp[index][3] = d;
            enemyBullets = null;
            enemyBullets = new int[temp.length + 1][4];
            for (int i = 0; i < index + 1; i++) {
                enemyBullets[i][0] = temp[i][0];
                enemyBullets[i][1] = temp[i][1];
                enemyBullets[i][2] = temp[i][2];
                enemyBullets[i][3] = temp[i][3];
            }
        }
    }

    /**
     * Same rule as clipPlayerBullets: past column 7 or row 6 the shot is cleared, otherwise a
     * stone code under its top-left corner clears it.
     */
    private void clipEnemyBullets() {
        if (enemyBullets != null) {
            for (int i = 0; i < enemyBullets.length; i++) {
                if (enemyBullets[i][0] != 0) {
                    int row = enemyBullets[i][2] / tileHeight;
                    int col = enemyBullets[i][1] / tileWidth;
                    if (row > 6) {
                        row = 6;
                        enemyBullets[i][0] = 0;
                    }
                    if (col > 7) {
                        col = 7;
                        enemyBullets[i][0] = 0;
                    }

                    if (map[row][col] == 1) {   //  石头
                        enemyBullets[i][0] = 0;
                    } else if (map[row][col] == 2) {
                        enemyBullets[i][0] = 0;
                    } else if (map[row][col] == 3) {
                        enemyBullets[i][0] = 0;

                    }
                }
            }
        }
    }

    /**
     * Only turns enemies; moveEnemies moves them later in the same frame. The screen is split at
     * screenHeight / 2 and an enemy bounces inside its half. On a 128 px screen an upper enemy (y
     * 1 to 63) turns down at y 2 or less and up at 38 or more; a lower one (y 65 to 111) turns
     * down at 94 or less and up at about 107. Any enemy turns right at x 2 or less and left at x
     * screenWidth or more. At y 64, at 0 or below, or at 112 and beyond no turn happens.
     */
    public void updateEnemyPatrol() {
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i][0] != 0) {
                    if (enemies[i][2] > 0 && enemies[i][2] < screenHeight / 2) {
                        if (enemies[i][4] == 1) {
                            if (enemies[i][5] == 1) {
                                if (enemies[i][1] <= 2) {
                                    enemies[i][4] = 2;
                                }
                                if (enemies[i][2] <= 2) {
                                    enemies[i][5] = 2;
                                }
                            } else if (enemies[i][5] == 2) {
                                if (enemies[i][1] <= 2) {
                                    enemies[i][4] = 2;
                                }
                                if (enemies[i][2] >= ((screenHeight / 2) - 26)) {
                                    enemies[i][5] = 1;
                                }
                            }
                        } else if (enemies[i][4] == 2) {
                            if (enemies[i][5] == 1) {
                                if (enemies[i][1] >= screenWidth) {
                                    enemies[i][4] = 1;
                                }
                                if (enemies[i][2] <= 2) {
                                    enemies[i][5] = 2;
                                }
                            } else if (enemies[i][5] == 2) {
                                if (enemies[i][1] >= screenWidth) {
                                    enemies[i][4] = 1;
                                }
                                if (enemies[i][2] >= ((screenHeight / 2) - 26)) {
                                    enemies[i][5] = 1;
                                }
                            }
                        }
                    } else if (enemies[i][2] > screenHeight / 2 && enemies[i][2] < screenHeight - 16) {
                        // Example: level 3's second enemy at (0, 80), heading right and down, is
                        // in the lower half; moving 2 px at a time it reaches 108, past 107, and
                        // then turns up.
                        if (enemies[i][4] == 1) {
                            if (enemies[i][5] == 1) {
                                if (enemies[i][1] <= 2) {
                                    enemies[i][4] = 2;
                                }
                                if (enemies[i][2] <= ((screenHeight / 2) + 30)) {
                                    enemies[i][5] = 2;
                                }
                            } else if (enemies[i][5] == 2) {
                                if (enemies[i][1] <= 2) {
                                    enemies[i][4] = 2;
                                }
                                if (enemies[i][2] > screenHeight - 21) {
                                    enemies[i][5] = 1;
                                }
                            }
                        } else if (enemies[i][4] == 2) {
                            if (enemies[i][5] == 1) {
                                if (enemies[i][1] >= screenWidth) {
                                    enemies[i][4] = 1;
                                }
                                if (enemies[i][2] <= ((screenHeight / 2) + 30)) {
                                    enemies[i][5] = 2;
                                }
                            } else if (enemies[i][5] == 2) {
                                if (enemies[i][1] >= screenWidth) {
                                    enemies[i][4] = 1;
                                }
                                if (enemies[i][2] >= screenHeight - 21) {
                                    enemies[i][5] = 1;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For an enemy moving up, this turns it downward when the tile 12 px below its top is stone
     * and the tile above that, at x + 1, is empty. Only enemies with x from 1 to screenWidth - 26
     * and y inside the screen are tested. Example: an enemy at (30, 40) tests map[3][1] for stone
     * and map[2][1] for an empty tile.
     */
    public void updateEnemyFall() {
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i][0] != 0) {
                    if (enemies[i][1] > 0
                            && enemies[i][1] < screenWidth - 25
                            && enemies[i][2] > 0
                            && enemies[i][2] < screenHeight) {
                        if (enemies[i][5] == 1) {
                            int row = (enemies[i][2] + 12) / tileHeight;  // 行
                            int col = enemies[i][1] / tileWidth; // 列
                            int row2 = (enemies[i][2] + 12) / tileHeight;  // 行
                            int col2 = (enemies[i][1] + 1) / tileWidth; // 列
                            if (row > 6) {
                                row = 6;
                            }
                            if (col > 7) {
                                col = 7;
                            }
                            if (row2 > 8) {
                                row2 = 8;
                            }
                            // Keeping row2 at 1 or more stops row2 - 1 from going negative for
                            // enemies near the top.
                            if (row2 < 1) {
                                row2 = 1;
                            }
                            if (col2 > 7) {
                                col2 = 7;
                            }
                            if (map[row][col] == 1 && map[row2 - 1][col2] == 0) {    // 石头
                                enemies[i][5] = 2;
                            } else if (map[row][col] == 2 && map[row2 - 1][col2] == 0) {
                                enemies[i][5] = 2;
                            } else if (map[row][col] == 3 && map[row2 - 1][col2] == 0) {
                                enemies[i][5] = 2;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The tile under the player's top-left corner decides; taking it sets the tile to 0, so it is
     * drawn empty and counts once.
     */
    public void pickupItem() {
        if (map[playerY / tileHeight][playerX / tileWidth] == 10) {
            map[playerY / tileHeight][playerX / tileWidth] = 0;
            collected = true;
        }
    }

    protected void drawBullets(Graphics g) {
        if (bullets != null) {
            for (int i = 0; i < bullets.length; i++) {
                if (bullets[i][0] != 0) {
                    g.drawImage(playerBulletImg, bullets[i][1], bullets[i][2], 0);
                }
            }
        }
    }

    /**
     * All movers share moverSpeed, so they move as one group: down until a code 4 mover reaches y
     * 100, up 1 px per frame until a code 5 mover reaches y -5, then down at 1 px. The first loop
     * makes the turn before anything moves, and p keeps the phase from the start of the frame so a
     * code 4 turn made this frame is not undone by a code 5 at its limit. Example on level 1: at
     * speed 2 the code 4 mover goes from 48 to 100 in 26 frames while the code 5 mover goes from 0
     * to 52.
     */
    private void drawMovers(Graphics g) {
        if (hasBouncers) {
            int p = moverPhase;
            if (movers != null) {
                for (int i = 0; i < movers.length; i++) {
                    if (!paused) {
                        if (movers[i][0] == 4) {              // Mover
                            if (movers[i][2] >= 100) {
                                moverSpeed = -1;
                                moverPhase = 1;
                            }
                        } else if (movers[i][0] == 5) {       // Bouncer
                            if (movers[i][2] <= -5) {
                                moverSpeed = 1;
                                moverPhase = 0;
                            }
                        }
                    }
                }
                for (int i = 0; i < movers.length; i++) {
                    if (movers[i][0] == 4) {
                        g.drawImage(sprites[4], movers[i][1], movers[i][2], 0);
                        if (movers[i][2] >= 100) {
                            moverSpeed = -1;
                        }
                        if (!paused) {
                            movers[i][2] = movers[i][2] + moverSpeed;
                        }
                    } else {
                        if (movers[i][0] != 5) {
                            return;
                        }
                        g.drawImage(sprites[5], movers[i][1], movers[i][2], 0);
                        if (movers[i][2] <= -5) {
                            moverSpeed = 1;
                            if (moverPhase != p) {
                                if (moverPhase == 1) {
                                    moverSpeed = -1;
                                }
                            }
                        }
                        if (!paused) {
                            movers[i][2] = movers[i][2] + moverSpeed;
                        }
                    }
                }
            }
        }
    }

    /**
     * The stored position is the cannon tile's corner moved by the shot's travel; the image is
     * drawn 5 px lower and 1 px (left shots) or 8 px (right shots) further right, and
     * checkCollisions adds 8 and 5 in its hit test.
     */
    protected void drawCannonBullets(Graphics g) {
        if (cannonBullets != null) {
            for (int i = 0; i < cannonBullets.length; i++) {
                if (cannonBullets[i][0] != 0) {
                    if (cannonBullets[i][3] == 6) {
                        g.drawImage(cannonBulletLeftImg, cannonBullets[i][1] + 1, cannonBullets[i][2] + 5, 0);
                    } else if (cannonBullets[i][3] == 7) {
                        g.drawImage(cannonBulletRightImg, cannonBullets[i][1] + 8, cannonBullets[i][2] + 5, 0);
                    }
                }
            }
        }
    }

    /**
     * Draws the missile only after launch and while its y is inside the screen; paint draws the
     * resting missile from the same image until then.
     */
    public void drawMissile(Graphics g) {
        if (missileLaunched) {
            if (missileY > 0 && missileY < screenHeight) {
                g.drawImage(sprites[9], missileX, missileY, 0);
            }
        }
    }

    /**
     * Types 2 and 3 use the same images. Enemies move after they are drawn and player shots are
     * then tested against them, so a move shows on the next frame and hits are judged at the new
     * positions.
     */
    protected void drawEnemies(Graphics g) {
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i][0] != 0) {
                    switch (enemies[i][3]) {
                        case 1: {
                            if (enemies[i][4] == 1) {
                                g.drawImage(enemy1LeftImg, enemies[i][1], enemies[i][2], 0);
                                lastX = enemies[i][1];
                                lastY = enemies[i][2];
                            } else if (enemies[i][4] == 2) {
                                g.drawImage(enemy1RightImg, enemies[i][1], enemies[i][2], 0);
                                lastX = enemies[i][1];
                                lastY = enemies[i][2];
                            }
                            break;
                        }
                        case 2: {
                            if (enemies[i][4] == 1) {
                                g.drawImage(enemy2LeftImg, enemies[i][1], enemies[i][2], 0);
                                lastX = enemies[i][1];
                                lastY = enemies[i][2];
                            } else if (enemies[i][4] == 2) {
                                g.drawImage(enemy2RightImg, enemies[i][1], enemies[i][2], 0);
                                lastX = enemies[i][1];
                                lastY = enemies[i][2];
                            }
                            break;
                        }
                        case 3: {
                            if (enemies[i][4] == 1) {
                                g.drawImage(enemy2LeftImg, enemies[i][1], enemies[i][2], 0);
                                lastX = enemies[i][1];
                                lastY = enemies[i][2];
                            } else if (enemies[i][4] == 2) {
                                g.drawImage(enemy2RightImg, enemies[i][1], enemies[i][2], 0);
                                lastX = enemies[i][1];
                                lastY = enemies[i][2];
                            }
                            break;
                        }
                    }
                }
            }
        }

        if (!paused) moveEnemies();
        checkBulletHits();
    }

    protected void drawEnemyBullets(Graphics g) {
        if (enemyBullets != null) {
            for (int i = 0; i < enemyBullets.length; i++) {
                if (enemyBullets[i][0] != 0) {
                    g.drawImage(enemyBulletImg, enemyBullets[i][1], enemyBullets[i][2], 0);
                }
            }
        }
    }

    public void drawPlayer(Graphics g) {
        if (!dead) {
            // frameTimer only advances while the player is alive, so shot pacing in
            // addPlayerBullet counts alive frames.
            frameTimer++;
            if (!shielded) {
                if (facing == 1) {
                    g.drawImage(playerLeftImg, playerX, playerY, 0);
                }
                if (facing == 2) {
                    g.drawImage(playerRightImg, playerX, playerY, 0);
                }
            } else {
                if (facing == 1) {
                    g.drawImage(shieldedLeftImg, playerX, playerY, 0);
                }
                if (facing == 2) {
                    g.drawImage(shieldedRightImg, playerX, playerY, 0);
                }
            }
        } else {
            frameTimer = 0;
        }
        // Movement, push-back from stone, gravity, hits and pickups all run after the sprite is
        // drawn, so the screen shows the position left by the previous frame. movePlayerByKey must
        // follow movePlayer to take back a step into stone, and checkCollisions runs after both so
        // hits are judged at the final position.
        movePlayer();
        movePlayerByKey();
        if (!paused) {
            applyGravity();
        }
        checkCollisions();
        pickupLife();
        pickupShield();
        // The missile launches, moves and is drawn here, after the player logic, so the launch
        // test uses this frame's player position.
        checkMissileLaunch();

        if (!paused) {
            moveMissile();
        }

        drawMissile(g);
    }

    /**
     * Each arrow sits near the exit box checkLevelAdvance tests for that level; level 5 reuses
     * level 1's left-side position, matching its box.
     */
    public void drawNextArrow(Graphics g) {
        switch (level) {
            case 1:
                g.drawImage(nextLeftImg, 0, 30, 0);
                break;
            case 2:
                g.drawImage(nextRightImg, screenWidth - 20, 0, 0);
                break;
            case 3:
                g.drawImage(nextDownImg, 60, screenHeight - 32, 0);
                break;
            case 4:
                g.drawImage(nextDownImg, 60, screenHeight - 30, 0);
                break;
            case 5:
                g.drawImage(nextLeftImg, 0, 30, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Each row is zeroed before the array is dropped, and hasBouncers goes false so neither
     * drawMovers nor the mover collision loop reads movers.
     */
    public void clearMovers() {
        hasBouncers = false;
        if (movers != null) {
            for (int i = 0; i < movers.length; i++) {
                movers[i][0] = 0;
                movers[i][1] = 0;
                movers[i][2] = 0;
            }
            movers = null;
            hasBouncers = false;
        }
    }

    public void pickupShield() {
        // Only the tile under the top-left corner counts; the row is clamped to 6, so a player at
        // y 112 or below reads the bottom row. Example: a player at (40, 50) reads map[3][2].
        int row = playerY / tileHeight;
        if (row > 6) {
            row = 6;
        }
        if (map[row][playerX / tileWidth] == 8) {
            map[row][playerX / tileWidth] = 0;
            shielded = true;
        }
    }

    /**
     * Sets the level's start point and facing: 1 faces left and 2 faces right. Every life
     * lost calls this, so the player goes back to the start while the map, enemies and shots stay
     * as they are.
     */
    public void resetPlayer() {
        // 根据关卡执行对应操作
        switch (level) {
            case 1:
                // Level 1的重置
                facing = 1;
                playerX = 110;
                playerY = 40;
                break;

            case 2:
                // Level 2的重置
                facing = 1;
                playerX = 110;
                playerY = 80;
                break;

            case 3:
                // Level 3的重置
                facing = 2;
                playerX = 110;
                playerY = 20;
                break;

            case 4:
                // Level 4的重置
                facing = 2;
                playerX = 0;
                playerY = 20;
                break;

            case 5:
                // Level 5的重置
                facing = 1;
                playerX = 110;
                playerY = 80;
                break;
        }
    }

    /**
     * Called when the canvas is hidden; only play and the clear scene pause. showNotify does
     * nothing, so the game stays paused until key code -7.
     */
    protected void hideNotify() {
        if (state == 2 || state == 6) {
            paused = true;
        }

    }

    public void pickupLife() {
        // Same lookup as pickupShield; a code 11 tile adds one life and is set to 0 so it counts
        // once.
        int row = playerY / tileHeight;
        if (row > 6) {
            row = 6;
        }
        if (map[row][playerX / tileWidth] == 11) {
            map[row][playerX / tileWidth] = 0;
            this.lives = this.lives + 1;
        }
    }

    /**
     * Only levels 3 and 4 get enemies; the arguments are x, y, type, direction and run. Example:
     * addEnemy(0, 20, 2, 1, 1) puts a type 2 enemy at (0, 20) heading left and up, and
     * updateEnemyPatrol turns it right on its first frame since x 0 is 2 or less.
     */
    public void spawnLevelEnemies() {
        switch (level) {
            case 3:
                addEnemy(0, 20, 2, 1, 1);
                addEnemy(0, 80, 2, 2, 2);
                break;
            case 4:
                addEnemy(0, 20, 2, 2, 2);
                addEnemy(30, 40, 1, 1, 1);
                addEnemy(0, 20, 2, 2, 2);
                addEnemy(40, 80, 1, 1, 1);
                break;
        }
    }

    /**
     * Runs when a new game starts from the menu. One try covers every load here, so a failing
     * image leaves it and every later image in the block null; loadEnemyImages runs outside the
     * try and loads its own set either way. sprites needs an image for each code drawMap may meet.
     */
    private void loadGameImages() {
        try {
            endImage = Image.createImage("/end.png");
            // 加载精灵
            deadImage = Image.createImage("/Dead.png");

            sprites[0] = Image.createImage("/AirStone.png");
            sprites[1] = Image.createImage("/Stone1.png");
            sprites[2] = Image.createImage("/Stone2.png");
            sprites[3] = Image.createImage("/Stone3.png");
            sprites[4] = Image.createImage("/ChiLunUp.png");
            sprites[5] = Image.createImage("/ChiLunDown.png");
            sprites[6] = Image.createImage("/DaPaoLeft.png");
            sprites[7] = Image.createImage("/DaPaoRight.png");
            sprites[8] = Image.createImage("/FangHuMo.png");
            sprites[9] = Image.createImage("/DaoDan1.png");
            sprites[10] = Image.createImage("/doubleBullet.png");
            sprites[11] = Image.createImage("/increamlife.png");

            cannonBulletLeftImg = Image.createImage("/DaPaoBulletLeft.png");
            cannonBulletRightImg = Image.createImage("/DaPaoBulletRight.png");

            nextLeftImg = Image.createImage("/nextLeft.png");
            nextRightImg = Image.createImage("/nextRight.png");
            nextDownImg = Image.createImage("/nextDown.png");

            shieldedLeftImg = Image.createImage("/BaoHuMoLeft.png");
            shieldedRightImg = Image.createImage("/BaoHuMoRight.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadEnemyImages();
    }


    /**
     * loadLevel first replaces the map and its objects, resetPlayer then places the player for
     * that level, and enemies are added last to the list loadLevel emptied. Zeroing the steps
     * drops the previous level's last move.
     */
    private void startLevel() {
        loadLevel();
        resetPlayer();
        spawnLevelEnemies();
        stepXMove = 0;
        stepYMove = 0;
    }

    /**
     * A failed load is ignored and leaves the image null.
     */
    private void loadStartImages() {
        try {
            logoImg = Image.createImage("/logo.png");
            splashBox = Image.createImage("/bbox50.png");
        } catch (Exception e) {
        }
    }

    private void loadLevel() {
        switch (level) {
            case 1:
                loadStage1();
                break;
            case 2:
                loadStage2();
                break;

            case 3:
                loadStage3();
                break;
            case 4:
                loadStage4();
                break;
            case 5:
                loadStage5();
                break;
        }
        // This runs after the new map is set and before initLevelObjects. initLevelObjects only
        // allocates an object array when its count is above zero, so without this reset a level
        // with no movers, cannons or missiles would keep the previous level's array.
        resetLevelState();
        initLevelObjects();
    }

    /**
     * playerRightImg is loaded with the menu because it serves as the menu cursor; releaseImages
     * leaves it set, so play draws it too.
     */
    private void loadMenuImages() {
        try {
            menuImage = Image.createImage("/caiDan.png");
            pauseImg = Image.createImage("/Pause.png");
            playerRightImg = Image.createImage("/FeiJiRight.png");
        } catch (Exception e) {

        }
    }

    /**
     * Loads the player's left image and shot, both enemy types, the enemy shot and the two
     * doubleBullet images; only an IOException is caught.
     */
    private void loadEnemyImages() {
        try {
            playerLeftImg = Image.createImage("/FeiJiLeft.png");
            playerBulletImg = Image.createImage("/FeiJiBullet.png");
            enemy1RightImg = Image.createImage("/DiJi1Right.png");
            enemy1LeftImg = Image.createImage("/DiJi1Left.png");

            enemy2RightImg = Image.createImage("/DiJi2Right.png");
            enemy2LeftImg = Image.createImage("/DiJi2Left.png");

            enemyBulletImg = Image.createImage("/DiJi1Bullet.png");

            doubleBulletRightImg = Image.createImage("/doubleBulletRight.png");
            doubleBulletLeftImg = Image.createImage("/doubleBulletLeft.png");

        } catch (IOException e) {
        }
    }

    protected void keyPressed(int keyCode) {
        // While paused, every key is consumed: code -7 only lifts the pause, and any other key
        // does nothing.
        if (paused) {
            if (keyCode == -7) {
                paused = false;
                return;
            } else {
                return;
            }
        }

        // 获取游戏按键动作
        int gameAction = this.getGameAction(keyCode);

        // 根据当前游戏状态处理按键
        switch (state) {

            case 1: // 游戏状态1
                if (gameAction == Canvas.UP) {
                    // 向上移动菜单光标
                    if (menuCursor <= 60) {
                        menuCursor = 60;
                    } else {
                        menuCursor -= 12;
                    }
                } else if (gameAction == Canvas.DOWN) {
                    // 向下移动菜单光标
                    if (menuCursor >= 96) {
                        menuCursor = 96;
                    } else {
                        menuCursor += 12;
                    }
                } else if (gameAction == Canvas.FIRE || keyCode == -6) {
                    // 触发菜单选项
                    if (menuCursor == 60) {
                        lives = 10;
                        level = 1;
                        pausedGame = false;
                        state = 2; // 更改状态2
                        menuImage = null;
                        pauseImg = null;
                        loadGameImages();
                        startLevel(); // 开始新的关卡
                    } else if (menuCursor == 72) {
                        // Help and about reset the cursor to 60 so the menu reopens at its first
                        // entry.
                        state = 3; // 更改状态3
                        menuCursor = 60;
                    } else if (menuCursor == 84) {
                        state = 4; // 更改状态4
                        menuCursor = 60;
                    } else if (menuCursor == 96) {
                        try {
                            // Exceptions from destroyApp are ignored, and the menu stays as it is.
                            midlet.destroyApp(true); // 退出程序
                        } catch (Exception e) {
                        }
                    }
                }
                break;

            // Direction keys set keyHeld and moveDir, and LEFT and RIGHT also set facing. FIRE
            // sets moveDir to FIRE, which matches no movement branch, so the player stops while
            // the fire toggle flips. Example: a third FIRE press makes fireToggle 3, odd, so
            // firing turns on.
            case 2: // 游戏状态2
                if (gameAction == Canvas.DOWN) {
                    // 向下移动
                    keyHeld = true;
                    moveDir = Canvas.DOWN;
                } else if (gameAction == Canvas.UP) {
                    // 向上移动
                    keyHeld = true;
                    moveDir = Canvas.UP;
                } else if (gameAction == Canvas.LEFT) {
                    // 向左移动,设置武器方向为左
                    keyHeld = true;
                    moveDir = Canvas.LEFT;
                    facing = 1;
                } else if (gameAction == Canvas.RIGHT) {
                    // 向右移动,设置武器方向为右
                    keyHeld = true;
                    moveDir = Canvas.RIGHT;
                    facing = 2;
                } else if (gameAction == Canvas.FIRE) {
                    // 触发开火
                    keyHeld = true;
                    moveDir = Canvas.FIRE;

                    fireToggle++;
                    if (fireToggle % 2 == 1) {
                        firing = true;
                    } else if (fireToggle % 2 == 0) {
                        // 停止开火
                        firing = false;
                    }
                } else if (keyCode == -7) {
                    // 暂停游戏
                    System.out.println("pause");
                    // The pause image is loaded again because leaving the pause menu sets it to
                    // null; state 5 then draws it with the current menuCursor.
                    pausedGame = true;
                    try {
                        pauseImg = Image.createImage("/Pause.png");
                    } catch (Exception e) {
                    }
                    state = 5; // 更改状态5
                }
                break;

            case 3: // 游戏状态3
                if (keyCode == -7) {
                    // 从帮助返回主菜单或暂停菜单
                    if (!pausedGame) {
                        state = 1;
                    } else {
                        state = 5;
                    }
                }
                break;

            case 4: // 游戏状态4
                if (keyCode == -7) {
                    state = 1; // 返回状态1
                }
                break;

            // Pause menu entries sit at 60 resume, 75 restart, 90 help and 105 exit.
            case 5: // 游戏状态5
                if (gameAction == Canvas.UP) {
                    // 向上移动菜单光标
                    if (menuCursor <= 60) {
                        menuCursor = 60;
                    } else {
                        menuCursor -= 15;
                    }
                } else if (gameAction == Canvas.DOWN) {
                    // 向下移动菜单光标
                    if (menuCursor >= 105) {
                        menuCursor = 105;
                    } else {
                        menuCursor += 15;
                    }
                } else if (gameAction == Canvas.FIRE || keyCode == -6) {
                    // 触发菜单选项
                    if (menuCursor == 60) {
                        state = 2; // 返回状态2
                        pausedGame = false;
                        pauseImg = null;
                    } else if (menuCursor == 75) {
                        lives = 10;
                        level = 1;
                        pauseImg = null;
                        resetLevelState();
                        startLevel();
                        state = 2; // 返回状态2
                        pausedGame = false;
                        menuCursor = 60;
                    } else if (menuCursor == 90) {
                        state = 3; // 更改状态3
                        menuCursor = 60;
                    } else if (menuCursor == 105) {
                        try {
                            midlet.destroyApp(true); // 退出程序
                        } catch (Exception e) {
                        }
                    }
                }
                break;

            // End screen: key code -6 drops the game images, loads the menu set and returns to the
            // menu; lives are set again only when the next game starts.
            case 7: // 游戏状态7
                if (keyCode == -6) {
                    level = 1;
                    releaseImages();
                    loadMenuImages();
                    state = 1;
                    pausedGame = false;
                }
                break;

            // Game over: the same return to the menu, and dead is also cleared so the next game's
            // player is drawn and moved.
            case 8: // 游戏状态8
                if (keyCode == -6) {
                    lives = 10;
                    level = 1;
                    dead = false;
                    releaseImages();
                    loadMenuImages();
                    state = 1;
                    pausedGame = false;
                }
                break;
        }
    }

    // 键释放事件处理
    protected void keyReleased(int keyCode) {
        // Releasing any of the five actions clears keyHeld, even while another of them is still
        // held; moveDir keeps its value.
        if (this.getGameAction(keyCode) == Canvas.UP) {
            keyHeld = false;        // 向上移动
        } else if (this.getGameAction(keyCode) == Canvas.DOWN) {
            keyHeld = false;        // 向下移动
        } else if (this.getGameAction(keyCode) == Canvas.LEFT) {
            keyHeld = false;        // 向左移动
        } else if (this.getGameAction(keyCode) == Canvas.RIGHT) {
            keyHeld = false;        // 向右移动
        } else if (this.getGameAction(keyCode) == Canvas.FIRE) {
            keyHeld = false;        // 开火
        }
    }

    /**
     * Shots move 3 px per frame in the direction stored when they were fired, so turning around
     * later does not change them.
     */
    public void moveBullets() {
        if (bullets != null) {
            for (int i = 0; i < bullets.length; i++) {
                if (bullets[i][0] != 0) {
                    if (bullets[i][3] == 1) {
                        bullets[i][1] = bullets[i][1] - 3;        // 向左移动
                    } else if (bullets[i][3] == 2) {
                        bullets[i][1] = bullets[i][1] + 3;        // 向右移动
                    }
                }
            }
        }
    }

    /**
     * Code 6 shots move 2 px left per frame and code 7 shots 2 px right.
     */
    public void moveCannonBullets() {
        if (cannonBullets != null) {
            for (int i = 0; i < cannonBullets.length; i++) {
                if (cannonBullets[i][0] != 0) {
                    if (cannonBullets[i][3] == 6) {
                        cannonBullets[i][1] = cannonBullets[i][1] - 2;
                    } else if (cannonBullets[i][3] == 7) {
                        cannonBullets[i][1] = cannonBullets[i][1] + 2;
                    }
                }
            }
        }
    }

    /**
     * The missile rises 2 px per frame. When it leaves the open range 0 to screenHeight it is
     * hidden and missiles is cleared, so paint stops drawing its resting image.
     */
    public void moveMissile() {
        if (missileLaunched) {
            if (missileY > 0 && missileY < screenHeight) {
                missileY = missileY - 2;
            } else {
                missileLaunched = false;
                missiles = null;
            }
        }
    }

    /**
     * Speeds per frame: type 1 moves 2 px across and 1 px up or down and fires, type 2 moves 3 and
     * 2, type 3 moves 3 and 1. A type 1 enemy fires before it moves, from 7 px right of and below
     * its corner. Example: a type 1 enemy at (30, 40) heading left and up fires leftward from (37,
     * 47) and moves to (28, 39).
     */
    public void moveEnemies() {
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i][0] != 0) {
                    switch (enemies[i][3]) {
                        case 1: {
                            if (enemies[i][4] == 2) {
                                addEnemyBullet(enemies[i][1] + 7, enemies[i][2] + 7, enemies[i][4]);
                                stepX = 2;
                                enemies[i][1] = enemies[i][1] + stepX;
                                if (enemies[i][5] == 2) {
                                    stepY = 1;
                                    enemies[i][2] = enemies[i][2] + stepY;
                                } else if (enemies[i][5] == 1) {
                                    stepY = 1;
                                    enemies[i][2] = enemies[i][2] - stepY;
                                }
                            } else if (enemies[i][4] == 1) {
                                addEnemyBullet(enemies[i][1] + 7, enemies[i][2] + 7, enemies[i][4]);
                                stepX = 2;
                                enemies[i][1] = enemies[i][1] - stepX;
                                if (enemies[i][5] == 1) {
                                    stepY = 1;
                                    enemies[i][2] = enemies[i][2] - stepY;
                                } else if (enemies[i][5] == 2) {
                                    stepY = 1;
                                    enemies[i][2] = enemies[i][2] + stepY;
                                }
                            }
                            break;
                        }
                        case 2: {
                            if (enemies[i][4] == 2) {
                                stepX = 3;
                                enemies[i][1] = enemies[i][1] + stepX;
                                if (enemies[i][5] == 2) {
                                    stepY = 2;
                                    enemies[i][2] = enemies[i][2] + stepY;
                                } else if (enemies[i][5] == 1) {
                                    stepY = 2;
                                    enemies[i][2] = enemies[i][2] - stepY;
                                }
                            } else if (enemies[i][4] == 1) {
                                stepX = 3;
                                enemies[i][1] = enemies[i][1] - stepX;
                                if (enemies[i][5] == 1) {
                                    stepY = 2;
                                    enemies[i][2] = enemies[i][2] - stepY;
                                } else if (enemies[i][5] == 2) {
                                    stepY = 2;
                                    enemies[i][2] = enemies[i][2] + stepY;
                                }
                            }
                            break;
                        }
                        case 3: {
                            if (enemies[i][4] == 2) {
                                stepX = 3;
                                enemies[i][1] = enemies[i][1] + stepX;
                                if (enemies[i][5] == 2) {
                                    stepY = 1;
                                    enemies[i][2] = enemies[i][2] + stepY;
                                } else if (enemies[i][5] == 1) {
                                    stepY = 1;
                                    enemies[i][2] = enemies[i][2] - stepY;
                                }
                            } else if (enemies[i][4] == 1) {
                                stepX = 3;
                                enemies[i][1] = enemies[i][1] - stepX;
                                if (enemies[i][5] == 1) {
                                    stepY = 1;
                                    enemies[i][2] = enemies[i][2] - stepY;
                                } else if (enemies[i][5] == 2) {
                                    stepY = 1;
                                    enemies[i][2] = enemies[i][2] + stepY;
                                }
                            }
                            break;
                        }
                    }

                }
            }
        }
    }

    /**
     * Enemy shots move 3 px per frame, the same speed as player shots.
     */
    public void moveEnemyBullets() {
        if (enemyBullets != null) {
            for (int i = 0; i < enemyBullets.length; i++) {
                if (enemyBullets[i][0] != 0) {
                    if (enemyBullets[i][3] == 1) {
                        enemyBullets[i][1] = enemyBullets[i][1] - 3;        // 向左移动
                    } else if (enemyBullets[i][3] == 2) {
                        enemyBullets[i][1] = enemyBullets[i][1] + 3;        // 向右移动
                    }
                }
            }
        }
    }


    protected void paint(Graphics g) {
        // 清空屏幕
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        // 根据不同状态绘制不同界面
        switch (state) {
            case 1: // 菜单界面
                if (splashTimer > 40) {  // 等待启动界面显示完毕
                    g.drawImage(menuImage, 0, 0, 0);
                    g.setColor(255, 0, 255);  // 设置颜色
                    g.drawImage(playerRightImg, 30, menuCursor, 0); // 绘制菜单光标
                }
                break;

            // Play runs one game step per paint in a fixed order: map and arrow, movers, cannons
            // and their shots, resting missile, enemies and their shots, player logic, player
            // shots and finally the exit test.
            case 2: // 游戏进行中
                drawMap(g);                  // 绘制地图
                drawNextArrow(g);            // 绘制关卡箭头

                if (!pausedGame) {          // 非暂停状态 绘制以下内容

                    if (hasBouncers) drawMovers(g);  // 绘制齿轮

                    if (cannons != null) { // 绘制炮
                        // cannonFrame is raised before the fire calls, so a frame on which it
                        // becomes 1, 61, 121 and so on fires every cannon.
                        cannonFrame++;
                        for (int i = 0; i < cannons.length; i++) {
                            addCannonBullet(cannons[i][0], cannons[i][1], cannons[i][2]);
                        }
                        if (!paused) moveCannonBullets(); // 移动炮弹
                        drawCannonBullets(g);  // 绘制炮弹
                        // Shots are clipped and culled right after drawing, so a shot is shown
                        // once at the spot where it meets stone before it is dropped.
                        clipCannonBullets();    // 裁剪炮弹
                        removeOffscreenCannonBullets(); // 移除超出屏幕的炮弹
                    }

                    if (missiles != null) {
                        if (!missileLaunched) {
                            g.drawImage(sprites[9], missileX, missileY, 0);  // 绘制导弹
                        }
                    }

                    if (enemies != null) {      // 敌人存在时 绘制以下内容

                        // tick advances only while enemies exist, so enemy shot pacing counts
                        // frames with enemies.
                        tick++;

                        if (!paused) moveEnemyBullets();    // 移动敌人子弹
                        clipEnemyBullets();                  // 裁剪敌人子弹
                        // Patrol turns are set before drawEnemies moves the enemies, so a turn
                        // takes effect in the same frame.
                        updateEnemyPatrol();               // 更新敌人巡逻
                        drawEnemies(g);                     // 绘制敌人
                        drawEnemyBullets(g);                // 绘制敌人子弹
                        removeOffscreenEnemyBullets();      // 移除超出屏幕的敌人子弹

                    }

                    drawPlayer(g);  // 绘制角色

                    // A new shot starts at the player's top-left corner with the current facing;
                    // it is drawn before it moves, so it first shows on the player.
                    if (firing) addPlayerBullet(playerX, playerY, facing);  // 开火
                    drawBullets(g);                    // 绘制子弹
                    if (!paused) moveBullets();          // 移动子弹
                    clipPlayerBullets();                // 裁剪角色子弹
                    removeOffscreenBullets();

                    // The exit test runs after movement and hits, so startLevel replaces the map
                    // only once this frame's logic has finished.
                    checkLevelAdvance();               // 检查关卡升级
                }

                // A 2 px white line at y 110 and a black band from 112 to 128, 128 px wide, form
                // the status bar with lives and level below the 112 px map.
                g.setColor(255, 255, 255);
                g.fillRect(0, 110, 128, 2);
                g.setColor(0, 0, 0);
                g.fillRect(0, 112, 128, 16);
                g.setColor(0, 0, 255);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.drawString("生命:", 2, 112, 0);
                g.setColor(0, 255, 255);
                g.drawString(String.valueOf(lives), 35, 115, 0);

                g.setColor(0, 0, 255);
                g.drawString("关卡:", 60, 112, 0);
                g.setColor(0, 255, 255);
                g.drawString(String.valueOf(level), 95, 115, 0);

                // Level 6 comes only from the level 5 exit; the clear scene is set up here once,
                // since the state changes on this frame.
                if (level == 6) {
                    initClearScene();
                    state = 6;

                }

                // Example: lives start at 10 and each hit lowers them while they are above -1, so
                // after 11 unshielded hits lives is -1 and game over starts.
                if (lives < 0) {
                    state = 8;
                }


                // The paused flag from hideNotify adds a text prompt at the bottom right while
                // play is frozen.
                if (paused) {
                    g.drawString("继续", this.getWidth() - 25, 112, 0);
                }
                break;

            case 3: // 帮助界面
                drawHelp(g);
                break;

            case 4: // 关于界面
                g.setColor(65, 0, 0);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.setColor(255, 255, 255);
                g.drawString("示例网站 互联网世界", 6, 10, 0);
                g.drawString("时尚魅力 真我在线", 6, 28, 0);
                g.drawString("www.company.example", 6, 46, 0);
                g.drawString("客服电话：", 6, 60, 0);
                g.drawString("000-00000000", 6, 76, 0);
                g.drawString("客服E-mail：", 6, 90, 0);
                g.drawString("service@company.example", 6, 106, 0);
                break;

            case 5: // 暂停菜单
                g.drawImage(pauseImg, 0, 0, 0);
                g.setColor(255, 0, 255);  // 设置颜色
                g.drawImage(playerRightImg, 30, menuCursor, 0); // 绘制菜单光标
                break;

            // timer counts clear-scene frames unless paused, and drawClearScene moves on to the
            // end screen at 100.
            case 6: // 通关画面
                {
                    drawClearScene(g);
                    if (!paused) timer++;
                    if (paused) {
                        g.drawString("继续", this.getWidth() - 25, 112, 0);
                    }
                    break;
                }

            case 7: // 结束画面
                {
                    g.drawImage(endImage, 0, 0, 0);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    g.setColor(0, 255, 0);
                    g.drawString("返回", 0, this.getHeight() - 16, 0);
                    break;
                }

            case 8: // 死亡画面
                {
                    g.drawImage(deadImage, 0, 0, 0);

                    break;
                }

            // Example: splashTimer 0 to 20 shows the logo for 21 frames and 21 to 40 the second
            // image for 20 frames; when it reaches 41, the menu takes over and the splash images
            // are dropped.
            case 9: // 启动画面

                if (splashTimer <= 20) {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, this.getWidth(), this.getHeight());
                    g.drawImage(logoImg, 0, 30, 0);
                } else if (splashTimer <= 40) {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, this.getWidth(), this.getHeight());
                    g.drawImage(splashBox, 0, 0, 0);
                }
                splashTimer++;
                if (splashTimer > 40) {
                    state = 1;  // 切换至菜单状态
                    logoImg = null;
                    splashBox = null;
                    loadMenuImages();
                }
                break;

        }

        // 释放内存
        System.gc();
    }

    // 绘制帮助界面
    private void drawHelp(Graphics g) {
        g.setColor(65, 0, 0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setColor(16777215);  //白色字
        int y = 0;
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("帮助信息", this.getWidth() / 2 - 28, y, 0);
        y += 18;
        g.drawString("以高超的技术逃出敌人", 0, y, 0);
        y += 18;
        g.drawString("封锁，完成自己的使命", 0, y, 0);
        y += 18;
        g.drawString("方向键和数字键2,4,6,8", 0, y, 0);
        y += 18;
        g.drawString("控制四个方向运动", 0, y, 0);
        y += 18;
        g.drawString("数字键5发射子弹", 0, y, 0);
    }

    // 绘制游戏地图
    private void drawMap(Graphics g) {
        // Every tile is drawn, empty ones included, from sprites[code], so each code left in the
        // map needs a loaded image. Example: the cell at row 2, column 3 is drawn at (48, 32).
        // Mover and missile cells were set to 0 and their objects are drawn elsewhere.
        int tempX = 0;
        int tempY = 0;

        // 遍历地图数组中的每个元素进行绘制
        for (int i = 0; i < this.map.length; i++) {
            for (int j = 0; j < this.map[i].length; j++) {
                g.drawImage(sprites[map[i][j]], tempX, tempY, 0);
                tempX = tempX + tileWidth;     // 更新x坐标
            }

            tempY = tempY + tileHeight;       // 更新y坐标
            tempX = 0;                // 重置x坐标至行首
        }
    }

    /**
     * The stones use sprite codes 1 to 3 and the player stands on the first one. The shield image
     * falls 1 px per frame until its bottom meets the stones' top, then slides left by up to 32
     * px. Example on a 128 px wide screen: the stones start at x 48, 64 and 80, so the shield
     * drops at x 80 and slides to 48, above the player.
     */
    private void drawClearScene(Graphics g) {
        for (int i = 0; i < this.clearSceneStones.length; i++) {
            // 绘制石块图片
            g.drawImage(sprites[clearSceneStones[i][0]], clearSceneStones[i][1],
                    clearSceneStones[i][2], 0);
        }

        // 绘制玩家图片
        g.drawImage(playerRightImg, clearSceneStones[0][1],
                clearSceneStones[0][2] - playerRightImg.getHeight(), 0);
        if (!paused) fallY++;
        int fallBoundary = clearSceneStones[0][2] - sprites[8].getHeight();  // 计算边界位置

        // 绘制防护膜图片
        if (fallY >= fallBoundary) {
            fallY = fallBoundary;
            if (fallX < 32 && !paused) {
                fallX++;
            } else {
                fallX = 32;
            }
        }
        g.drawImage(sprites[8], clearSceneStones[2][1] - fallX, fallY, 0);

        // 结束
        if (timer == 100) {
            // fallY, fallX and timer go back to 0 so a later clear scene starts from the top.
            state = 7;
            // 重置
            fallY = 0;
            fallX = 0;
            this.timer = 0;
        }
    }

    // 通过按键移动玩家
    public void movePlayerByKey() {
        // Runs every frame with the last moveDir, even after the key is released. It undoes the
        // step when the leading edge overlaps stone codes 1 to 3: up is pushed down 4 px, down is
        // pushed up 4 px, left is pushed right and right is pushed left.
        if (moveDir == Canvas.UP) {
            // Up tests the top edge at the left corner and at x + 13, so a stone over either side
            // pushes the player back. Example: a player at (20, 33) tests map[2][1] and map[2][2].
            int rightCol = (playerX + 13) / tileWidth;  // 列
            int row = playerY / tileHeight;  // 行
            int col = playerX / tileWidth;      // 列
            if (row > 6) {
                row = 6;
            }
            if (rightCol > 7) {
                rightCol = 7;
            }
            if (col > 7) {
                col = 7;
            }
            if (map[row][rightCol] == 1) {    // 地面
                playerY = playerY + 4;
            } else if (map[row][col] == 1) {
                playerY = playerY + 4;
            } else if (map[row][rightCol] == 2) {
                playerY = playerY + 4;
            } else if (map[row][col] == 2) {
                playerY = playerY + 4;
            } else if (map[row][rightCol] == 3) {
                playerY = playerY + 4;
            } else if (map[row][col] == 3) {
                playerY = playerY + 4;
            }
        } else if (moveDir == Canvas.DOWN) {
            // Down tests the bottom edge, y + 15, at the same two columns. Example: a player at
            // (20, 33) tests row 3, map[3][1] and map[3][2].
            int row = (playerY + 15) / tileHeight;  // 行
            int rightCol = (playerX + 13) / tileWidth;  // 列
            if (row > 6) {
                row = 6;
            }
            if (rightCol > 7) {
                rightCol = 7;
            }
            int col = playerX / tileWidth;      // 列
            if (col > 7) {
                col = 7;
            }
            if (map[row][rightCol] == 1) {    // 地面
                playerY = playerY - 4;
            } else if (map[row][col] == 1) {
                playerY = playerY - 4;
            } else if (map[row][rightCol] == 2) {
                playerY = playerY - 4;
            } else if (map[row][col] == 2) {
                playerY = playerY - 4;
            } else if (map[row][rightCol] == 3) {
                playerY = playerY - 4;
            } else if (map[row][col] == 3) {
                playerY = playerY - 4;
            }
        } else if (moveDir == Canvas.LEFT) {
            for (int i = 0; i < map.length; i++) {
                for (int j = 0; j < map[0].length; j++) {
                    if (i == 11) {
                        int col2 = (playerX + 15) / tileWidth;
                        if (col2 > 7) {
                            col2 = 7;
                        }
                        if (map[11][col2] == 1) {
                            playerX = playerX + 4;
                        } else if (map[11][col2] == 2) {
                            playerX = playerX + 4;
                        } else if (map[11][col2] == 3) {
                            playerX = playerX + 4;
                        }
                    }

                }
            }
            // Left tests one tile at the left edge, 12 px below the top. Example: a player at (20,
            // 33) tests map[2][1].
            int row = (playerY + 12) / tileHeight;  // 行
            int col = playerX / tileWidth;      // 列
            if (row > 6) {
                row = 6;
            }
            if (map[row][col] == 1) {    // 地面
                playerX = playerX + 4;
            } else if (map[row][col] == 2) {
                playerX = playerX + 4;
            } else if (map[row][col] == 3) {
                playerX = playerX + 4;
            }
        } else if (moveDir == Canvas.RIGHT) {
            if (playerY / tileHeight == 7) {
                // Row 7 lies below the map, so the bottom row 6 is read, as the clamps do.
                int col2 = (playerX + 15) / tileWidth;
                if (col2 > 7) {
                    col2 = 7;
                }
                if (map[6][col2] == 1) {
                    playerX = playerX + 4;
                } else if (map[6][col2] == 2) {
                    playerX = playerX + 4;
                } else if (map[6][col2] == 3) {
                    playerX = playerX + 4;
                }
            }
            // Right tests one tile at the right edge, x + 13, 12 px below the top. Example: a
            // player at (20, 33) tests map[2][2].
            int row = (playerY + 12) / tileHeight;  // 行
            int col = (playerX + 13) / tileWidth;      // 列
            if (row > 6) {
                row = 6;
            }
            if (col > 7) {
                col = 7;
            }
            if (map[row][col] == 1) {    // 地面
                playerX = playerX - 4;
            } else if (map[row][col] == 2) {
                playerX = playerX - 4;
            } else if (map[row][col] == 3) {
                playerX = playerX - 4;
            }
        }
    }

    public void applyGravity() {
        // While the player is inside the screen, gravity lowers it 1 px per frame.
        if (playerX + 2 >= 0 && playerX <= screenWidth) {
            if (playerY >= -5 && playerY <= screenHeight - 3) {
                stepYMove = 1;
                playerY += stepYMove;
            } else {
                stepYMove = 0;
            }
        } else {
            stepXMove = 0;
        }
        // A stone under either foot stops the fall.
        int rightCol = (playerX + 13) / tileWidth;  // 列
        int row = (playerY + 15) / tileHeight;  // 行
        // Feet at y + 15 past row 6, at 112 or more, take back one pixel; if a stone also lies in
        // the clamped bottom row, a second pixel comes off below.
        if (row > 6) {
            playerY--;
        }
        int leftCol = playerX / tileWidth;      // 列
        if (rightCol > 7) {
            rightCol = 7;
        }
        if (row > 6) {
            row = 6;
        }
        if (leftCol > 7) {
            leftCol = 7;
        }
        // Example: a player at (20, 33) falls to 34, so y + 15 is 49, row 3, and map[3][1] and
        // map[3][2] are tested.
        if (map[row][rightCol] == 1) {    // 地面
            playerY--;
        } else if (map[row][leftCol] == 1) {
            playerY--;
        } else if (map[row][rightCol] == 2) {
            playerY--;
        } else if (map[row][leftCol] == 2) {
            playerY--;
        } else if (map[row][rightCol] == 3) {
            playerY--;
        } else if (map[row][leftCol] == 3) {
            playerY--;
        }
    }

    /**
     * clipPlayerBullets already clears shots at x 128 or more, so this mostly removes shots that
     * leave on the left, below x 0.
     */
    public void removeOffscreenBullets() {
        if (bullets != null) {
            for (int i = 0; i < bullets.length; i++) {
                if (bullets[i][0] != 0) {
                    if (bullets[i][1] < 0 || bullets[i][1] > 170) {
                        bullets[i][0] = 0;
                    }
                }
            }
        }
    }

    /**
     * Cannon clipping clamps rather than clears, so this removes a code 7 shot once x passes 170
     * and a code 6 shot once x is below 0.
     */
    public void removeOffscreenCannonBullets() {
        if (cannonBullets != null) {
            for (int i = 0; i < cannonBullets.length; i++) {
                if (cannonBullets[i][0] != 0) {
                    if (cannonBullets[i][1] < 0 || cannonBullets[i][1] > 170) {
                        cannonBullets[i][0] = 0;
                    }
                }
            }
        }
    }

    /**
     * A hit needs the shot's top-left corner to lie 1 to 14 px right of and below the enemy's;
     * both rows are marked dead and dropped at their next add. Example: an enemy at (30, 40) and a
     * shot at (38, 45) differ by 8 and 5, a hit.
     */
    public void checkBulletHits() {
        if (bullets == null) return;
        if (enemies == null) return;
        for (int i = 0; i < bullets.length; i++) {
            for (int j = 0; j < enemies.length; j++) {
                if (bullets[i][0] != 0 && enemies[j][0] != 0) {
                    if (bullets[i][1] - enemies[j][1] > 0 && bullets[i][1] - enemies[j][1] < 15 &&
                            bullets[i][2] - enemies[j][2] > 0 && bullets[i][2] - enemies[j][2] < 15) {
                        bullets[i][0] = 0;
                        enemies[j][0] = 0;
                    }
                }
            }
        }
    }

    /**
     * Uses screenWidth as the right limit, while the other lists use a fixed 170.
     */
    public void removeOffscreenEnemyBullets() {
        if (enemyBullets == null) return;
        for (int i = 0; i < enemyBullets.length; i++) {
            if (enemyBullets[i][0] != 0) {
                if (enemyBullets[i][1] < 0 || enemyBullets[i][1] > screenWidth) {
                    enemyBullets[i][0] = 0;
                }
            }
        }
    }

    /**
     * Hazards are checked in order: enemy shots, cannon shots, cannon tiles, missile, movers and
     * enemies, each with its own box. A hit clears a shield first; otherwise, while lives is above
     * -1, it costs a life and resetPlayer sends the player to the level start; otherwise it sets
     * dead. Later checks still run after resetPlayer, at the start position.
     */
    public void checkCollisions() {
        if (enemyBullets != null) {
            for (int i = 0; i < enemyBullets.length; i++) {
                if (!dead) {
                    if (enemyBullets[i][0] != 0) {
                        // Example: for a player at (50, 60) an enemy shot hits with x from 44 to
                        // 64 and y from 59 to 74; the first hit ends the loop.
                        int dx = enemyBullets[i][1] + 7 - playerX;
                        int dy = enemyBullets[i][2] + 2 - playerY;
                        if (dx > 0 && enemyBullets[i][1] - playerX < 15 && dy > 0 && enemyBullets[i][2] - playerY < 15) {
                            enemyBullets[i][0] = 0;
                            if (shielded) {
                                shielded = false;
                            } else if (lives > -1) {
                                lives--;
                                resetPlayer();
                            } else {
                                dead = true;
                            }
                            break;
                        }
                    }
                }
            }
        }
        if (cannonBullets != null) {
            for (int i = 0; i < cannonBullets.length; i++) {
                if (!dead) {
                    if (cannonBullets[i][0] != 0) {
                        // Example: for a player at (50, 60) a cannon shot hits with x from 43 to
                        // 62 and y from 56 to 74.
                        int dx = cannonBullets[i][1] + 8 - playerX;
                        int dy = cannonBullets[i][2] + 5 - playerY;
                        if (dx > 0 && cannonBullets[i][1] - playerX < 13 && dy > 0 && cannonBullets[i][2] - playerY < 15) {
                            cannonBullets[i][0] = 0;
                            if (shielded) {
                                shielded = false;
                            } else if (lives > -1) {
                                lives--;
                                resetPlayer();

                            } else {
                                dead = true;
                            }
                            break;
                        }
                    }
                }
            }
        }
        // Cannon tiles hurt on overlap. Example: the level 2 cannon at row 2, column 0 hits a
        // player with x up to 16 and y from 18 to 47; break leaves only the inner loop.
        for (int i = 0; i < map.length - 1; i++) {
            for (int j = 0; j < map[0].length - 1; j++) {
                if (map[i][j] == 7 || map[i][j] == 6) {
                    if (facing == 1 || facing == 2) {
                        if (!(playerX > (j + 1) * tileWidth)) {
                            if (!(playerX + 15 < j * tileWidth)) {
                                if (!(playerY + 15 <= (i * tileHeight))) {
                                    if (!(playerY >= (i + 1) * tileHeight)) {
                                        if (shielded) {
                                            shielded = false;

                                        } else if (lives > -1) {
                                            lives--;
                                            resetPlayer();

                                        } else {
                                            dead = true;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
        // The rising missile hits when the player is within missileX - 14 to missileX + 5
        // horizontally, and playerY is between missileY + 11 and missileY + 16. A shield also
        // cancels the missile.
        if (missileLaunched
                && ((facing == 1 || facing == 2) && (missileY >= 0 && missileY <= screenHeight))) {
            if (!(playerX + 15 <= missileX)) {
                if (!(playerX > missileX + 5)) {
                    if (!(playerY - 11 < missileY)) {
                        if (!(playerY > missileY + 16)) {
                            if (shielded) {
                                shielded = false;
                                missileLaunched = false;
                            } else if (lives > -1) {
                                lives--;
                                resetPlayer();
                            } else {
                                dead = true;
                            }
                        }
                    }
                }
            }
        }

        // 玩家碰撞
        if (hasBouncers) {
            // Movers ignore the shield and do not stop the loop. Example: a mover at (48, 48) hits
            // a player with x from 33 to 62 and y from 32 to 62.
            for (int i = 0; i < movers.length; i++) {
                if (movers[i][0] == 4 || movers[i][0] == 5) {
                    if (!(playerX + 15 < movers[i][1])) {
                        if (!(playerX > movers[i][1] + 14)) {
                            if (!(playerY + 16 < movers[i][2])) {
                                if (!(playerY > movers[i][2] + 14)) {
                                    if (lives > -1) {
                                        lives--;
                                        resetPlayer();
                                    } else {
                                        dead = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i][0] != 0) {
                    // Example: an enemy at (30, 40) touches a player with x from 16 to 54 and y
                    // from 26 to 56. Contact removes the enemy only when it costs a life; a shield
                    // absorbs it and the enemy stays.
                    if (!(playerX + 15 <= enemies[i][1])) {
                        if (!(playerX >= enemies[i][1] + 25)) {
                            if (!(playerY + 15 <= enemies[i][2])) {
                                if (!(playerY >= enemies[i][2] + 17)) {
                                    if (shielded) {
                                        shielded = false;
                                    } else if (lives > -1) {
                                        lives--;
                                        enemies[i][0] = 0;
                                        resetPlayer();
                                    } else {
                                        dead = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * serviceRepaints waits until the pending paint has run, so each pass performs one whole game
     * step before the 50 ms sleep, and frames are at least 50 ms apart.
     */
    public void run() {
        while (true) {
            this.repaint();         // 重绘
            this.serviceRepaints();   // 服务重绘
            try {
                // 延时
                Thread.sleep(50);
            } catch (Exception e) {
                // 打印异常信息
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the images loadGameImages set when play ends; the player, enemy and shot images from
     * loadEnemyImages stay set and are loaded again at the next new game.
     */
    private void releaseImages() {
        // 清除资源图片
        endImage = null;
        deadImage = null;

        // 清除地图图块图片
        sprites[0] = null;
        sprites[1] = null;
        sprites[2] = null;
        sprites[3] = null;
        sprites[4] = null;
        sprites[5] = null;
        sprites[6] = null;
        sprites[7] = null;
        sprites[8] = null;
        sprites[9] = null;
        sprites[10] = null;
        sprites[11] = null;

        // 清除炮弹图片
        cannonBulletLeftImg = null;
        cannonBulletRightImg = null;

        // 清除下一关箭头图片
        nextLeftImg = null;
        nextRightImg = null;
        nextDownImg = null;

        // 清除保护膜图片
        shieldedLeftImg = null;
        shieldedRightImg = null;
    }


    /**
     * Level 1: stone columns of code 3 with a code 5 mover at the top of column 3 and a code 4
     * mover lower down; the exit box is at the left edge above the stones of row 5.
     */
    private void loadStage1() {
        map = new int[][]{
                {0, 0, 3, 5, 3, 0, 0, 0},
                {0, 0, 3, 0, 0, 0, 0, 0},
                {0, 0, 3, 0, 3, 0, 0, 0},
                {0, 0, 3, 4, 3, 0, 0, 0},
                {0, 0, 0, 0, 3, 3, 3, 3},
                {3, 3, 3, 0, 3, 0, 0, 0},
                {0, 0, 3, 0, 3, 0, 0, 0},
        };
    }

    /**
     * Level 2: two code 7 cannons in column 0 fire right along rows 2 and 4, and the code 9
     * missile waits at row 2, column 3.
     */
    private void loadStage2() {
        map = new int[][]{
                {0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0},
                {7, 0, 0, 9, 0, 0, 0, 0},
                {3, 0, 3, 3, 3, 3, 3, 3},
                {7, 0, 0, 0, 0, 0, 0, 0},
                {3, 0, 0, 3, 0, 2, 0, 0},
                {0, 3, 0, 2, 3, 1, 3, 2},
        };
    }

    /**
     * Level 3: a single stone ledge in row 3; its two enemies come from spawnLevelEnemies.
     */
    private void loadStage3() {
        map = new int[][]{
                {0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 3, 3, 3, 3, 3, 3},
                {0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0},
        };
    }

    /**
     * Level 4: like level 3 but with a gap at column 5 of the ledge; its four enemies come from
     * spawnLevelEnemies.
     */
    private void loadStage4() {
        map = new int[][]{
                {0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0},
                {3, 3, 3, 3, 3, 0, 3, 3},
                {0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0},
        };
    }

    /**
     * Level 5: stone columns with two code 5 and two code 4 movers, which drawMovers moves
     * together.
     */
    private void loadStage5() {
        map = new int[][]{
                {0, 3, 0, 3, 5, 3, 0, 0},
                {0, 3, 0, 3, 0, 0, 0, 0},
                {0, 3, 5, 3, 0, 3, 0, 0},
                {0, 3, 0, 0, 4, 3, 0, 0},
                {0, 3, 0, 3, 0, 3, 0, 0},
                {0, 0, 4, 3, 0, 3, 0, 0},
                {0, 3, 0, 3, 0, 3, 3, 3},
        };
    }

    private void initClearScene() {
        // Example on a 128 by 128 screen: stones with sprite codes 1, 2 and 3 at x 48, 64 and 80,
        // all at y 48. timer restarts so the scene lasts 100 counted frames.
        clearSceneStones = new int[3][3];

        int offset = 0;
        // 石块坐标
        for (int i = 0; i < clearSceneStones.length; i++) {
            clearSceneStones[i][0] = i + 1;
            clearSceneStones[i][1] = this.getWidth() / 2 - 16 + offset;
            clearSceneStones[i][2] = this.getHeight() / 2 - 16;
            offset += 16;
        }

        this.timer = 0;
    }

    /**
     * Left empty, so a pause set by hideNotify lasts until key code -7.
     */
    protected void showNotify() {

    }
}
