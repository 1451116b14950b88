import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameBoard {

    Settings host;
    boolean ended;
    boolean flashing;
    boolean bonusDone;
    boolean standing;
    boolean over;
    boolean pendingFlag;
    boolean firstTouch;
    boolean restartFlag;
    boolean quit;
    boolean twoPlayers;
    boolean[] active;
    boolean[] hit;
    int scrollX;
    int scrollZ;
    int offsetY;
    int scrollW;
    int scale;
    long worldX;
    long worldY;
    GameCanvas app;
    int pinCount;
    int velocity;
    int startY;
    int speedY;
    int baseY;
    int fallY;
    int gravity;
    int ballX;
    int ballY;
    int dropY;
    int swingTimer;
    int roundBonus;
    int rotation;
    int choiceIndex;
    int roundTotal;
    int bannerY;
    int phase;
    int timer;
    int fadeStep;
    int fadeAmount;
    int bannerState;
    int bannerAlpha;
    int screenMode;
    int state;
    int speedScale;
    int aimState;
    int messageId;
    int wait;
    int slidePhase;
    int slideOffset;
    int boardAlpha;
    int gravity2;
    int pendingArg;
    int dudeBack;
    int pullback;
    int pullDir;
    int bounceCount;
    int centerX;
    int centerY;
    int screenX;
    int screenY;
    int radius;
    int[] scores;
    int dropTimer;
    int throwCount;
    int bobPhase;
    int strikeCount;
    int frameShots;
    int spareCount;
    int frame;
    int shakeX;
    int shakeY;
    int[] pinOffX;
    int[] pinOffY;
    int[] pinX = new int[20];
    int[] pinRot;
    int[] pinSpin;
    int[] pinVel = new int[20];
    int swingSpeed;
    int throwDelay;
    String message;

    public GameBoard(GameCanvas parent) {
        pinSpin = new int[10];
        pinRot = new int[10];
        pinOffY = new int[16];
        pinOffX = new int[16];
        hit = new boolean[10];
        active = new boolean[10];
        pinCount = 10;
        scores = new int[21];
        over = false;
        dudeBack = 0;
        choiceIndex = 0;
        message = "";
        pullDir = 1;
        twoPlayers = false;
        bobPhase = 0;
        gravity2 = 1;
        firstTouch = false;
        standing = true;
        boardAlpha = 0;
        timer = 0;
        startY = 0;
        app = parent;
        reset(true, true);
    }

    public final void keyPressed(int keyCode) {

        switch (state) {
            case 5:
                state = 6;
                break;

            case 20:
            case 23:
                if ((keyCode == -5 || keyCode == -6 || keyCode == 53) && 245760 > wait) {
                    wait = 0;
                }
                break;

            default:
                break;
        }

        if (over) {
            if (keyCode == -6) {
                if (screenMode == 16) {
                    app.soundManager.stopAll();
                    phase = 48;
                    screenMode = 32;
                    state = 20;
                    wait = 262144;
                    int pinsLeft = 0;
                    int chance = 33 + app.boards[0].host.wins * 7;
                    for (int i = 0; i < 10; i++) {
                        if (!hit[i] && Math.abs(app.random.nextInt()) % 100 < chance) {
                            hit[i] = true;
                            pinRot[i] = app.random.nextInt() % 239600;
                        }
                        if (!hit[i]) {
                            pinsLeft++;
                        }
                    }
                    scoreRoll(pinsLeft);
                }
            }
            return;
        }

        switch (state) {

            case 3:
            case 25:
                if (keyCode != -5 && keyCode != -6 && keyCode != 53) {
                    break;
                }
                if (over) {
                    return;
                }
                if (keyCode == 53 || keyCode == -5) { // scroll the text
                    int limit = app.clipHeight - app.lineOffsets[0] * 16;
                    if (limit < 0) {
                        if (app.scrollY > limit) {
                            app.scrollY -= 16;
                            return;
                        }
                        app.scrollY = limit;
                    }
                }
                if (fadeStep == 48) {
                    fadeStep = 32;
                    fadeAmount = 65536;
                }
                return;

            case 7:
                if (keyCode != -5 && keyCode != -6 && keyCode != 53) {
                    break;
                } else {
                    state = 3;
                    return;
                }

            case 8:
                if (keyCode != -5 && keyCode != -6 && keyCode != 53) {
                    break;
                }
                if (app.hintsOn) {
                    if (keyCode == 53 || keyCode == -5) { // scroll the text
                        int limit = app.clipHeight - app.lineOffsets[0] * 16;
                        if (limit < 0) {
                            if (app.scrollY > limit) {
                                app.scrollY -= 16;
                                return;
                            }
                            app.scrollY = limit;
                        }
                    }

                    if (app.hintTopic == 16) {
                        app.hintPage++;
                        if (app.hintPage == 3) {
                            app.hintTopic = 80;
                        }
                    } else {
                        state = 16;
                        app.hintTopic = 32;
                        app.hintPage = 0;
                    }
                    app.scrollY = 0;
                    break;
                }
                state = 16;
                pullback = 65536;
                aimState = 16;
                return;

            case 9:
                if (keyCode != -5 && keyCode != -6 && keyCode != 53) {
                    break;
                }
                if (app.hintsOn) {
                    if (keyCode == 53 || keyCode == -5) { // scroll the text
                        int limit = app.clipHeight - app.lineOffsets[0] * 16;
                        if (limit < 0) {
                            if (app.scrollY > limit) {
                                app.scrollY -= 16;
                                return;
                            }
                            app.scrollY = limit;
                        }
                    }

                    if (app.hintTopic == 49) {
                        state = 18;
                        app.hintTopic = 0;
                        app.hintsOn = false;
                        app.saveSettings();
                    }
                    if (app.hintTopic == 80) {
                        app.hintPage = 0;
                        app.hintTopic = 49;
                    } else if (app.hintTopic == 48) {
                        app.hintPage++;
                        if (app.hintPage == 2) {
                            app.hintTopic = 80;
                        }
                    } else {
                        app.scrollY = 0;
                        break;
                    }
                } else {
                    state = 18;
                }
                return;

            case 16:
                if (keyCode != -5 && keyCode != -6 && keyCode != 53) {
                    break;
                }
                if (app.hintsOn) {
                    if (keyCode == 53 || keyCode == -5) { // scroll the text
                        int limit = app.clipHeight - app.lineOffsets[0] * 16;
                        if (limit < 0) {
                            if (app.scrollY > limit) {
                                app.scrollY -= 16;
                                return;
                            }
                            app.scrollY = limit;
                        }
                    }
                    if (app.hintTopic == 80) {
                        state = 9;
                        app.hintTopic = 48;
                        app.hintPage = 0;

                    } else if (app.hintTopic == 32) {
                        app.hintPage++;
                        if (app.hintPage == 2) {
                            app.hintTopic = 80;
                            bounceCount = 0;
                        }

                    } else if (app.hintTopic == 17) {
                        app.hintTopic = 80;
                        bounceCount = 0;
                    }

                    app.scrollY = 0;

                    if (pullback < 16384) {
                        app.hintTopic = 17;
                        app.hintPage = 0;
                        state = 16;
                    }
                } else {
                    state = 9;
                    aimState = (pullback >= 16384 && pullback <= 24576) ? 32 : (pullback < 16384 ? 64 : 48);

                    if (aimState == 64) {
                        state = 18;
                        gravity = -262144;

                        speedY = (Math.abs(app.random.nextInt()) % 2 > 0) ? 16384000 : -16384000;
                        bannerState = 32;
                        bannerAlpha = 65536;
                        dropTimer = 65536;
                    }
                }
                randomizeVelocity();
                return;

            case 19:
                if (phase == 32 && !ended) {
                    int reachLimit = 120920;
                    if (!over && dropY < reachLimit + 15691 * host.spin) {
                        if ((keyCode == -3 || keyCode == 52) && velocity <= 0) {
                            velocity -= 25600 + (9 - host.spin << 13);
                        }
                        if ((keyCode == -4 || keyCode == 54) && velocity >= 0) {
                            velocity += 25600 + (9 - host.spin << 13);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    private void moveBodies(int delta) {
        speedY += velocity;
        ballX += FixedPoint.mul(speedY, delta);
        ballY += FixedPoint.mul(gravity, delta);

        if (ballY < -835584) {
            speedY = 0;
            gravity = 0;
        }

        //Pin movement-------------------------------------------------
        for (int i = 0; i < 10; i++) {
            if (active[i]) {
                pinX[i * 2] += FixedPoint.mul(pinVel[i * 2], delta);
                pinX[i * 2 + 1] += FixedPoint.mul(pinVel[i * 2 + 1], delta);

                pinVel[i * 2] /= 2;
                pinVel[i * 2 + 1] = pinVel[i * 2 + 1] >= 0 ? pinVel[i * 2 + 1] / 2 : pinVel[i * 2 + 1] * 7 / 10;

                pinRot[i] += FixedPoint.mul(pinSpin[i], delta);
                pinSpin[i] /= 16;
            }
        }
        //Ball hits pin------------------------------------------------
        for (int i = 0; i < 10; i++) {
            if (!active[i]) {
                continue;
            }

            int dx = pinX[i * 2] - ballX;
            int dy = pinX[i * 2 + 1] - ballY;
            if (Math.abs(dx) > 2621440) {
                continue;
            }
            if (Math.abs(dy) > 2621440) {
                continue;
            }

            int dist = FixedPoint.mul(dx, dx) + FixedPoint.mul(dy, dy);
            if (dist > FixedPoint.mul(1376256, 1376256)) {
                continue;
            }

            if (restartFlag) {
                restartFlag = false;
                baseY = speedY;
            }

            dist = FixedPoint.sqrt(dist);

            int nx = FixedPoint.div(dx, dist);
            int ny = FixedPoint.div(dy, dist);
            int speed = FixedPoint.sqrt(FixedPoint.mul(speedY, speedY) + FixedPoint.mul(gravity, gravity));

            if (speed > 10000000) {
                speed = 10000000;
            }

            int pushX = FixedPoint.mul(nx, speed);
            int pushY = FixedPoint.mul(ny, speed);

            if (gravity > -9100000) {
                pinVel[i * 2] += pushX >> 2;
                pinVel[i * 2 + 1] += pushY >> 1;
            } else {
                pinVel[i * 2] += pushX << 1;
                pinVel[i * 2 + 1] += pushY << 1;
            }
            if (ballX < pinX[i * 2]) {
                pinSpin[i] += speed >> 3;
            }

            if (ballX > pinX[i * 2]) {
                pinSpin[i] -= speed >> 3;
            }

            speedY += FixedPoint.mul(pushX, 10000000 - speed) / 5 + (9 - host.control << 16) >> 3;

            if (speedY < -1310720 + baseY) {
                speedY = -1310720 + baseY;
            }
            if (speedY > 1310720 + baseY) {
                speedY = 1310720 + baseY;
            }

            if (pinVel[i * 2] < -1966080) {
                pinVel[i * 2] = -1966080;
            }
            if (pinVel[i * 2] > 1966080) {
                pinVel[i * 2] = 1966080;
            }
            if (pinVel[i * 2 + 1] < -13107200) {
                pinVel[i * 2 + 1] = -13107200;
            }
            if (pinVel[i * 2 + 1] > 3276800) {
                pinVel[i * 2 + 1] = 3276800;
            }

            hit[i] = true;

            if (firstTouch) {
                firstTouch = false;
                app.soundManager.playSound((byte) 2, 1);
            }
        }
        //Pin hits pin----------------------
        for (int i = 0; i < 10; i++) {
            if (!active[i]) {
                continue;
            }
            int offY = 0;
            int offX = 0;
            if (hit[i]) {
                int frameIndex = (pinRot[i] >> 16) % 8;
                if (frameIndex < 0) {
                    frameIndex += 8;
                }
                offX = pinOffX[frameIndex * 2];
                offY = pinOffX[frameIndex * 2 + 1];
            }
            for (int other = 0; other < 10; other++) {
                if (!active[other]) {
                    continue;
                }
                if (i == other) {
                    continue;
                }
                int otherOffY = 0;
                int otherOffX = 0;
                if (hit[other]) {
                    int frameIndex = (pinRot[other] >> 16) % 8;
                    if (frameIndex < 0) {
                        frameIndex += 8;
                    }
                    otherOffX = pinOffX[frameIndex * 2];
                    otherOffY = pinOffX[frameIndex * 2 + 1];
                }
                int dx = pinX[i * 2] + offX - (pinX[other * 2] + otherOffX);
                int dy = pinX[i * 2 + 1] + offY - (pinX[other * 2 + 1] + otherOffY);

                if (Math.abs(dx) > 2621440) {
                    continue;
                }
                if (Math.abs(dy) > 2621440) {
                    continue;
                }

                int dist = FixedPoint.mul(dx, dx) + FixedPoint.mul(dy, dy);
                if (dist > FixedPoint.mul(1081344, 1081344)) {
                    continue;
                }

                dist = FixedPoint.sqrt(dist);

                int nx = FixedPoint.div(dx, dist);
                int ny = FixedPoint.div(dy, dist);
                int speed = FixedPoint.sqrt(FixedPoint.mul(pinVel[other * 2], pinVel[other * 2])
                        + FixedPoint.mul(pinVel[other * 2 + 1], pinVel[other * 2 + 1]));

                int pushX = FixedPoint.mul(nx, speed);
                int pushY = FixedPoint.mul(ny, speed);
                pinVel[i * 2] += pushX;
                pinVel[i * 2 + 1] += pushY;
                pinVel[other * 2] -= pushX;
                pinVel[other * 2 + 1] -= pushY;

                if (pinX[other * 2] < pinX[i * 2]) {
                    pinSpin[i] += speed >> 3;
                }

                if (pinX[other * 2] > pinX[i * 2]) {
                    pinSpin[i] -= speed >> 3;
                }

                if (pinVel[i * 2] < -1966080) {
                    pinVel[i * 2] = -1966080;
                }
                if (pinVel[i * 2] > 1966080) {
                    pinVel[i * 2] = 1966080;
                }
                if (pinVel[i * 2 + 1] < -6553600) {
                    pinVel[i * 2 + 1] = -6553600;
                }
                if (pinVel[i * 2 + 1] > 3276800) {
                    pinVel[i * 2 + 1] = 3276800;
                }

                if (pinVel[other * 2] < -1966080) {
                    pinVel[other * 2] = -1966080;
                }
                if (pinVel[other * 2] > 1966080) {
                    pinVel[other * 2] = 1966080;
                }
                if (pinVel[other * 2 + 1] < -6553600) {
                    pinVel[other * 2 + 1] = -6553600;
                }
                if (pinVel[other * 2 + 1] > 3276800) {
                    pinVel[other * 2 + 1] = 3276800;
                }

                hit[i] = true;
                hit[other] = true;
            }
            if (pinX[i * 2] < 2293760) {
                pinX[i * 2] = 2293760;
                pinVel[i * 2] = 0;
            }

            if (pinX[i * 2] > 13434880) {
                pinX[i * 2] = 13434880;
                pinVel[i * 2] = 0;
            }
        }
    }

    private void respawnBall() {
        int target = 0;
        if (frame % 2 != 0) {
            for (int i = 0; i < 10; i++) {
                if (!hit[i]) {
                    target = i;
                    break;
                }
            }
        } else {
            target = frame % 10;
        }
        pullback = Math.abs(app.random.nextInt() % 50000) + 10000;
        ballY = 170;
        dropY = 68000;
        gravity = -(Math.abs(app.random.nextInt() % 120000) + 170000);
        speedY = FixedPoint.mul((pinX[target * 2] - ballX - 7864320) / 4, Math.abs(gravity));
        speedY += app.random.nextInt() % 196608 * (9 - host.sprite);
        state = 18;
    }

    public final void paint(Graphics g) {

        switch (screenMode) {

            case 16:
                updateScreenPos(0, 170 << 16, 393216);
                g.drawImage(app.laneBg, screenX + 2, screenY + 0, Graphics.HCENTER | Graphics.BOTTOM);

                for (int i = 0; i < 64; i++) {
                    computeRadius(i * 2, -28, 170);
                    updateScreenPos(0, 170 << 16, radius);

                    if (screenY + 0 + 3 > 320) {
                        if (screenY + 0 < 320) {
                            g.setClip(0, screenY + 0, 240, 320 - screenY - 0);
                        }
                    } else {
                        g.setClip(0, screenY + 0, 240, 3);
                    }

                    g.drawImage(app.laneLight, screenX,
                            screenY - i * 2 + 0, Graphics.HCENTER | Graphics.TOP);
                }

                updateScreenPos(0, 170 << 16, 393216);

                for (int i = 9; i >= 0; i--) {
                    if (!hit[i] && active[i]) {
                        g.setClip(screenX + 2 + app.pinXs[i], screenY + 0 - 14, 4, 28);
                        g.drawImage(app.edgeImage, screenX + 2 + app.pinXs[i] - i * 4, screenY + 0 - 0, Graphics.LEFT | Graphics.VCENTER);
                    }
                }

                updateScreenPos(ballX, ballY << 16, dropY);

                int ballFrame = 0;
                int step = (262144 - startY) / 10;
                for (int n = 10; n >= 1; n--) {
                    if (dropY > startY + step * n) {
                        ballFrame = n;
                        break;
                    }
                }

                if (state == 8 && !over) {
                    if (app.screenTimer / 50L % 3L == 0L) {
                        shakeX += app.random.nextInt() % 2;
                        shakeY += app.random.nextInt() % 2;
                        if (shakeX > 3) {
                            shakeX = 3;
                        }
                        if (shakeY > 12) {
                            shakeY = 12;
                        }
                        if (shakeX < -3) {
                            shakeX = -3;
                        }
                        if (shakeY < 0) {
                            shakeY = 0;
                        }
                    }
                } else if (state == 16 && !over) {

                    if (shakeX > 0) {
                        shakeX--;
                    }
                    if (shakeX < 0) {
                        shakeX++;
                    }
                    if (shakeY > 5) {
                        shakeY--;
                    }
                    if (shakeY < 5) {
                        shakeY++;
                    }
                }

                app.ballSprite.drawFrame(g, ballFrame, screenX + shakeX, screenY + 0 - (app.ballSprite.frameHeight(0) >> 1) + shakeY);
                g.setClip(0, 0, 240, 320);
                g.drawImage(app.highlight, 0, 0, 0);

                if (app.currentScreen != 41 || (!over && state != 9)) {
                    if (state == 3 || state == 25) {
                        app.drawTextBar(g, message, app.getString(220), "");
                    } else {
                        paintScoreBoard(g, standing ? boardAlpha : 0, true);
                    }
                }
                if (over) {
                    if (flashing) {
                        g.setClip(0, 0, 240, 320);
                        app.drawText(g, app.getString(263), 2, 320 - app.hudBar.getHeight() - app.arrowImage.getHeight() + 2, 0);
                    }
                }

                switch (state) {

                    case 3:
                    case 25: {
                        g.setClip(0, 0, 240, 320);
                        int slide = 0;
                        switch (fadeStep) {
                            case 16:
                                slide = 240 * fadeAmount >> 16;
                                break;
                            case 32:
                                slide = 240 * (65536 - fadeAmount) >> 16;
                                break;
                            default:
                                break;
                        }
                        int opponent = host.wins;
                        if (app.portraits[opponent] != null) {
                            g.drawImage(app.portraits[opponent], slide + 120 - (app.portraits[opponent].getWidth() >> 1),
                                    319 - app.hudBar.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
                        }
                        break;
                    }

                    case 4: {
                        int slide = 240 * slideOffset >> 16;
                        int portrait = host.sprite;
                        if (app.gameMode != 30 && !over) {
                            portrait = 0;
                        }
                        g.setClip(0, 0, 240, 320);
                        if (app.portraits[portrait] != null) {
                            g.drawImage(app.portraits[portrait], slide + 120 - (app.portraits[portrait].getWidth() >> 1),
                                    320 - app.portraits[portrait].getHeight() - app.hudBar.getHeight(), 0);
                        }
                        break;
                    }

                    case 7:
                        g.setClip(0, 0, 240, 320);
                        g.drawImage(app.hudBar, 0, 320 - app.hudBar.getHeight(), 0);

                        g.drawImage(app.hudBar, 0, 306 - app.hudBar.getHeight(),
                                Graphics.LEFT | Graphics.TOP);

                        g.setClip(12, 260, 216, 32);
                        app.drawWrappedText(g, app.getString(266) + " " + app.boards[0].host.wins + "^" + app.getString(265), 0, 17, false, true);

                        g.setClip(0, 0, 240, 320);
                        g.drawImage(app.portraitIcons[0], 19, 256, Graphics.LEFT | Graphics.TOP);
                        g.setColor(0xE6EAEC);
                        g.drawRect(19, 256, 40, 40);

                        int opponent = host.wins;

                        g.drawImage(app.portraitIcons[opponent], 180, 256, Graphics.LEFT | Graphics.TOP);
                        g.setColor(0xE6EAEC);
                        g.drawRect(180, 256, 40, 40);

                        app.drawText(g, app.getString(220), 14, 304, Graphics.LEFT | Graphics.TOP);
                        break;

                    case 8:
                        if (over) {
                            break;
                        }
                        if (flashing) {

                            int hudHeight = 0;
                            if (!standing) {
                                hudHeight = app.hudBar.getHeight();
                            }
                            g.setClip(0, 320 - hudHeight - app.arrowImage.getHeight(), app.arrowImage.getWidth() >> 1, app.arrowImage.getHeight());
                            g.drawImage(app.arrowImage, 0, 320 - hudHeight - app.arrowImage.getHeight(), 0);

                            g.setClip(240 - (app.arrowImage.getWidth() >> 1), 320 - hudHeight - app.arrowImage.getHeight(), app.arrowImage.getWidth() >> 1, app.arrowImage.getHeight());
                            g.drawImage(app.arrowImage, 240 - app.arrowImage.getWidth(), 320 - hudHeight - app.arrowImage.getHeight(), 0);
                        }
                        break;

                    case 9:
                        paintGauge(g);
                        paintWheels(g);
                        break;

                    case 16:
                        paintGauge(g);
                        break;

                    case 18:
                        paintGauge(g);
                        break;

                    case 19:
                        int hudOffset = 0;
                        if (!standing) {
                            hudOffset = app.hudBar.getHeight();
                        }
                        if (!over) {
                            if (aimState == 64) {
                                paintGauge(g);
                            }
                            if (over || dropY >= 120920 + 15691 * host.spin) {
                                break;
                            }
                            if (Math.abs(velocity >> 16) * 2 + 3 >= bobPhase) {
                                gravity2 = -1;
                            }
                            if (bobPhase <= 0) {
                                gravity2 = 1;
                            }

                            bobPhase += gravity2;

                            if (velocity <= 0) {
                                g.setClip(120 - (app.measureText(app.getString(257)) >> 1) - 10 - (app.arrowImage.getWidth() >> 1),
                                        320 - hudOffset - app.arrowImage.getHeight() * 3 / 2, app.arrowImage.getWidth() >> 1, app.arrowImage.getHeight());
                                g.drawImage(app.arrowImage, 120 - (app.measureText(app.getString(257)) >> 1) - 10 - (app.arrowImage.getWidth() >> 1),
                                        320 - hudOffset - app.arrowImage.getHeight(), Graphics.LEFT | Graphics.VCENTER);
                            }
                            if (velocity >= 0) {
                                g.setClip(120 + (app.measureText(app.getString(257)) >> 1) + 10,
                                        320 - hudOffset - app.arrowImage.getHeight() * 3 / 2, app.arrowImage.getWidth() >> 1, app.arrowImage.getHeight());
                                g.drawImage(app.arrowImage, 120 + (app.measureText(app.getString(257)) >> 1) + 10 - (app.arrowImage.getWidth() >> 1),
                                        320 - hudOffset - app.arrowImage.getHeight(), Graphics.LEFT | Graphics.VCENTER);
                            }
                            if (flashing) {

                                g.setClip(0, 0, 240, 320);
                                app.drawText(g, app.getString(257), 120, 320 - hudOffset - app.arrowImage.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 32:
                g.setClip(0, 0, 240, 320);
                for (int i = 0; i < 320 / app.laneLight2.getHeight() + 1; i++) {
                    g.drawImage(app.laneLight2, 0, i * app.laneLight2.getHeight(), 0);
                }
                for (int pin = 0; pin < 10; pin++) {
                    if (active[pin] && hit[pin]) {
                        int frameIndex = (pinRot[pin] >> 16) % 8;
                        if (frameIndex < 0) {
                            frameIndex += 8;
                        }
                        app.pinSprite.drawFrame(g, frameIndex, pinX[pin * 2 + 0] >> 16, pinX[pin * 2 + 1] >> 16);
                    }
                }
                for (int pin = 0; pin < 10; pin++) {
                    if (!active[pin] || hit[pin]) {
                        continue;
                    }
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(app.pinStanding, pinX[pin * 2 + 0] >> 16, pinX[pin * 2 + 1] >> 16, Graphics.HCENTER
                            | Graphics.BOTTOM);
                }
                g.setClip(0, 0, 240, 320);
                g.drawImage(app.ballTrail, ballX >> 16, ballY >> 16, Graphics.HCENTER | Graphics.VCENTER);
                break;

            default:
                break;
        }

        if (bannerState != 48 && !over) {
            g.setClip(0, 0, 240, 320);
            int xOffset = 0;
            if (bannerState == 16) {
                xOffset = (app.laneImage.getWidth() + 1) * bannerAlpha >> 16;
            }
            if (bannerState == 32) {
                xOffset = (app.laneImage.getWidth() + 1) * (65536 - bannerAlpha) >> 16;
            }

            g.drawImage(app.laneImage, -xOffset, app.highlight.getHeight() + 1 + bannerY, 0);

            for (int i = 0; i < 10; i++) {

                if (hit[i]) {
                    g.setColor(0xBF3F00);
                    g.drawImage(app.laneShadow, -xOffset + app.pinPositions[i * 2],
                            app.highlight.getHeight() + 1 + app.pinPositions[i * 2 + 1] + bannerY, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        switch (state) {
            case 20:
                g.setClip(0, 0, 240, 320);
                if (app.gameMode == 38) {
                    if (messageId == 2 || messageId == 4) {
                        messageId = 5;
                    }
                }
                switch (messageId) {
                    case 1:
                        if (app.getString(258).equals("cz") || app.getString(258).equals("es")) {
                            app.drawTextBar(g, app.getString(250), app.getString(220), "");
                            return;
                        } else {
                            g.drawImage(app.strikeImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        }
                    case 2:
                        if (app.getString(258).equals("cz") || app.getString(258).equals("es")) {
                            app.drawTextBar(g, app.getString(251), app.getString(220), "");
                            return;
                        } else {
                            g.drawImage(app.spareA, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        }
                    case 3:

                        g.setColor(0x0FFFFFFE);
                        g.fillRect(0, 143, 240, 34);
                        g.setColor(1);
                        g.fillRect(0, 144, 240, 32);
                        app.drawText(g, app.getString(249),
                                120,
                                160,
                                Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 4:
                        if (app.getString(258).equals("cz") || app.getString(258).equals("es")) {
                            app.drawTextBar(g, app.getString(252), app.getString(220), "");
                            return;
                        } else {
                            g.drawImage(app.spareL, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        }
                    case 5:

                        g.setColor(0x0FFFFFFE);
                        g.fillRect(0, 143, 240, 34);
                        g.setColor(1);
                        g.fillRect(0, 144, 240, 32);
                        app.drawText(g, "+" + roundBonus,
                                120,
                                160,
                                Graphics.HCENTER | Graphics.VCENTER);
                        break;

                    default:
                        return;
                }
                app.drawSideLabels(g, app.getString(220), "");
                return;

            case 23:
                paintScoreGrid(g);
                app.drawSideLabels(g, app.getString(220), "");
                break;

            default:
                break;
        }
    }

    private void paintWheels(Graphics g) {
        if (over) {
            return;
        }

        int travelTime = FixedPoint.div(262144, -gravity);
        int shift = FixedPoint.mul(speedY, travelTime);
        shift = FixedPoint.div(shift, 262144);
        int nearX = ballX + FixedPoint.mul(shift, 376832) / 100 * 100;
        int middleX = ballX + FixedPoint.mul(shift, 229376) / 100 * 90;
        int farX = ballX + FixedPoint.mul(shift, 147456) / 100 * 80;
        Image nearDash = app.dashA;
        int dashWidth = app.dashA.getWidth() / 3;
        int halfDash = app.dashA.getWidth() / 6;
        if (rotation >= 131072 && rotation < 196608) {
            nearDash = app.dashB;
        }
        updateScreenPos(nearX, 170 << 16, 376832);
        g.setClip(screenX - halfDash, screenY, dashWidth, app.dashA.getHeight());
        g.drawImage(nearDash, screenX - halfDash, screenY, 0);
        Image middleDash = app.dashA;
        if (rotation >= 65536 && rotation < 131072) {
            middleDash = app.dashB;
        }

        updateScreenPos(middleX, 170 << 16, 229376);
        g.setClip(screenX - halfDash, screenY, dashWidth, app.dashA.getHeight());
        g.drawImage(middleDash, screenX - dashWidth - halfDash, screenY, 0);
        Image farDash = app.dashA;
        if (rotation < 65536) {
            farDash = app.dashB;
        }

        updateScreenPos(farX, 170 << 16, 147456);
        g.setClip(screenX - halfDash, screenY, dashWidth, app.dashA.getHeight());
        g.drawImage(farDash, screenX - (dashWidth << 1) - halfDash, screenY, 0);
    }

    public final void paintScoreBoard(Graphics g, int slide, boolean withPortrait) {
        if (app.challenge) {
            return;
        }
        g.setClip(0, 0, 240, 320);
        int offset = app.hudBar.getHeight() * slide >> 16;
        int digitY = 320 - app.hudBar.getHeight() + offset + 20;
        g.drawImage(app.hudBar, 0, 320 - app.hudBar.getHeight() + offset, 0);
        g.setClip(0, 0, 240, 320);

        if (withPortrait) {
            if (app.matchType == 48) {
                if (app.portraitIcons[app.selectedA] != null && app.dudeStart == host) {
                    g.drawImage(app.portraitIcons[app.selectedA],
                            20 - (2 * 3),
                            (0 + (320 - app.hudBar.getHeight() + offset)) - 1 + 20,
                            0);
                } else if (app.portraitIcons[app.selectedB] != null && app.secondPlayerStats == host) {
                    g.drawImage(app.portraitIcons[app.selectedB],
                            20 - (2 * 3),
                            (0 + (320 - app.hudBar.getHeight() + offset)) - 1 + 20,
                            0);
                }
            } else if (app.portraitIcons[host.sprite] != null) {
                g.drawImage(app.portraitIcons[host.sprite],
                        20 - (2 * 3),
                        (0 + (320 - app.hudBar.getHeight() + offset)) - 1 + 20,
                        0);
            }
            g.setColor(0xE6EAEC);
            g.drawRect(20 - (2 * 3),
                    (0 + (320 - app.hudBar.getHeight() + offset)) - 1 + 20,
                    40,
                    40);
        }

        int boxY = 349 - app.hudBar.getHeight() + offset;
        int runningTotal = 0;

        g.setColor(0xE6EAEC);
        for (int box = 0; box < 5; box++) {

            g.drawRect(59 + 34 * box, boxY, 30, 30);

            int lineStart;
            if (frame >= 10 && box >= 4) {
                g.drawLine(69 + 34 * box, boxY, 69 + 34 * box, boxY + 15);
                g.drawLine(79 + 34 * box, boxY, 79 + 34 * box, boxY + 15);
                lineStart = 59;
            } else {
                g.drawLine(74 + 34 * box, boxY, 74 + 34 * box, boxY + 15);
                lineStart = 74;
            }
            g.drawLine(lineStart + 34 * box, boxY + 15, 89 + 34 * box, boxY + 15);
        }

        if (frame < 10) {
            app.frameNumbers.drawFrame(g, 1, 74, digitY);
            app.frameNumbers.drawFrame(g, 2, 108, digitY);
            app.frameNumbers.drawFrame(g, 3, 142, digitY);
            app.frameNumbers.drawFrame(g, 4, 176, digitY);
            app.frameNumbers.drawFrame(g, 5, 210, digitY);
        } else {
            app.frameNumbers.drawFrame(g, 6, 74, digitY);
            app.frameNumbers.drawFrame(g, 7, 108, digitY);
            app.frameNumbers.drawFrame(g, 8, 142, digitY);
            app.frameNumbers.drawFrame(g, 9, 176, digitY);
            app.frameNumbers.drawFrame(g, 1, 209 - (app.frameNumbers.frameWidth(1) >> 1), digitY);
            app.frameNumbers.drawFrame(g, 0, 211 + (app.frameNumbers.frameWidth(0) >> 1), digitY);
        }

        int extraRoll = bonusDone ? 1 : 0;

        for (int roll = 0; roll < frame + extraRoll; roll++) {

            runningTotal += scores[roll];

            // once past frame 10 only the second half of the rolls is shown
            if (frame >= 10 && roll < 10) {
                continue;
            }

            int column;
            int slot;

            if (frame >= 10) {
                column = 59 + (roll - 10) % 2 * 16;
                slot = roll - 10;
            } else {
                column = 59 + roll % 2 * 16;
                slot = roll;
            }
            int textX = column + slot / 2 * 34;
            String mark = "";
            if (scores[roll] == 10 && roll % 2 == 0) {
                mark = "X";
            } else if (roll % 2 == 1 && scores[roll] + scores[roll - 1] >= 10 && scores[roll - 1] < 10) {
                mark = "/";
            } else if (((roll == 0) & (scores[roll] == 0)) || (roll > 0 && scores[roll] == 0 && !(scores[roll - 1] == 10 && (roll - 1) % 2 == 0))) {
                mark = "-";
            } else if (roll > 0 && roll < 18) {
                if (scores[roll - 1] != 10 || (roll - 1) % 2 != 0) {
                    mark = mark + scores[roll];
                }
            } else {
                mark += scores[roll];
            }

            g.setClip(0, 0, 240, 320);

            if (roll == 19 && frame == 20) {
                runningTotal += scores[20];
            }

            if (roll % 2 == 1) {
                app.smallFont.draw(g, "" + runningTotal,
                        textX, boxY + 22,
                        3, 1, (byte) 0);

            }

            if (roll >= 18) {
                if (scores[roll] == 10) {
                    mark = "X";
                }
                if (roll == 20 && scores[20] == 0) {
                    mark = "";
                }
                app.smallFont.draw(g, mark,
                        201 + (roll - 18) * 10,
                        boxY + 7,
                        3, 1, (byte) 0);
            } else {
                app.smallFont.draw(g, mark,
                        textX,
                        boxY + 7,
                        3, 1, (byte) 0);
            }
        }

    }

    private void paintGauge(Graphics g) {
        if (over) {
            return;
        }
        int hudOffset = 0;
        if (standing) {
            hudOffset = app.hudBar.getHeight() >> 1;
        }
        if (aimState != 32) {

            if (aimState == 64) {
                if (pullback > 14745) {
                    pullback = 14745;
                }
            }

            g.setClip(0, 0, 240, 320);
            g.drawImage(app.pinBarA, 177, 57 + hudOffset, 0);
            int fillTop = 57 + (pullback * app.pinBarB.getHeight() >> 16) + hudOffset;
            g.setClip(0, fillTop, 240, 57 + app.pinBarB.getHeight() - fillTop + hudOffset);
            g.drawImage(app.pinBarB, 177, 57 + hudOffset, 0);
        } else {
            g.setClip(0, 0, 240, 320);
            g.drawImage(app.pinBg, 177, 57 + hudOffset, 0);
        }
    }

    private void paintScoreGrid(Graphics g) {

        g.setClip(0, 0, 240, 320);
        g.drawImage(app.pyramidBall, 120, 64, Graphics.HCENTER | Graphics.TOP);

        int rowLength = 1;
        int pin = 0;

        for (int row = 0; row < 6; row++) {
            int column = 6 - rowLength;
            int rowY = 72 + 21 * row;
            for (int n = 0; n < rowLength; n++) {
                int cellX = 60 + 12 * column;
                app.drawText(g, "" + app.pyramidNumbers[pin],
                        cellX,
                        rowY,
                        Graphics.HCENTER | Graphics.TOP);
                if (app.pyramidHit == pin) {
                    if (212992 > wait) {
                        g.drawImage(app.pyramidCircle, cellX, rowY + 10, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else if (app.pyramidMarks[pin]) {
                    g.drawImage(app.pyramidCircle, cellX, rowY + 10, Graphics.HCENTER | Graphics.VCENTER);
                }
                pin++;
                column += 2;
            }

            rowLength++;
        }
    }

    public final void finishRound() {
        for (int i = 0; i < 21; i++) {
            roundTotal += scores[i];
        }

        state = 21;
        if (roundTotal > host.bestScore) {
            host.bestScore = roundTotal;
        }
        host.gamesPlayed++;
    }

    public final void nextTurn() {
        if (quit) {
            reset(false, false);

            app.changeScreen((byte) 39);
            app.setScreen((byte) 0);
            return;
        }
        if (bonusDone) {
            state = 22;
            return;
        }
        state = 19;
        setTurn(pendingFlag, pendingArg);
    }

    public final void enterEndMode() {
        quit = true;
        frame = 0;
        ended = false;
        pinCount = 0;
        for (int i = 0; i < 10; i++) {
            if (active[i]) {
                pinCount++;
            }
            hit[i] = !active[i];
        }
    }

    public final void reset() {
        for (int i = 0; i < 21; i++) {
            scores[i] = 0;
        }
        pinCount = 10;
        frame = 0;
        bonusDone = false;
        ended = false;
        quit = false;
        frameShots = 0;
        roundTotal = 0;
        speedScale = 65536;
        spareCount = 0;
        throwCount = 0;
        strikeCount = 0;
        bannerState = 48;

        if (app.matchType != 48 && !over && host.gamesPlayed == 0) {
            app.hintPage = 0;
            app.hintTopic = 16;
        }

        reset(true, true);
    }

    private void setTurn(boolean newRack, int pins) {

        if (state == 20 || state == 23) {
            pendingFlag = newRack;
            pendingArg = pins;
            return;
        } else if (state == 19) {

            frame++;
            if (!newRack) {
                for (int pin = 0; pin < 10; pin++) {
                    active[pin] = !hit[pin];
                }

            } else {
                pins = 10;
            }
            reset(true, newRack);
            pinCount = pins;
            dudeBack = (Math.abs(app.random.nextInt() % 131072) - 65536) * 10;
        }
    }

    private void updateScreenPos(int x, int y, int z) {
        worldX = x + scrollX + scrollZ;
        worldY = y + offsetY + scrollW;

        worldX *= (long) scale;
        worldY *= (long) scale;
        if (z != 0) {
            worldX /= (long) z;
            worldY /= (long) z;
        }

        screenX = (int) (worldX >> 16) + centerX;
        screenY = (int) (worldY >> 16) + centerY;
    }

    private void computeRadius(int x, int y, int z) {
        worldX = z;
        worldX *= (long) scale;
        if (x - y != 0) {
            worldX /= (long) (x - y);
        }
        radius = (int) worldX;
    }

    public final void reset(boolean pinsUp, boolean resetPins) {

        twoPlayers = app.matchType == 32 && !over;
        timer = over ? 0 : 327680;
        boardAlpha = 0;
        scrollX = 0;
        offsetY = standing ? 1310720 : -50 * speedScale;
        gravity = 0;
        speedY = 0;
        velocity = 0;
        ballX = 0;
        scrollW = 0;
        scrollZ = 0;
        scale = 65536;
        centerX = 120;
        centerY = 145;
        if (over) {
            bannerAlpha = 65536;
            bannerState = 16;
            startY = 68000;
        } else {
            startY = 66000;
        }
        ballY = 170;
        dropY = startY;
        fallY = 1; // swing direction (1 or -1)
        ended = false;
        shakeX = 0;
        shakeY = 0;
        screenMode = 16;
        phase = 16;
        firstTouch = true;
        if (frame == 0 && !over && !quit && app.gameMode != 30) {
            state = 1;
            speedScale = 65536;
            scrollX = app.challenge ? 0 : 60 * speedScale;
        } else {
            if (app.challenge) {
                state = 8;
            } else {
                state = 5;
                if (over) {
                    timer = 15000;
                }
            }
        }
        bannerY = 0;
        aimState = 0;
        pullback = 65536;
        bounceCount = 0;

        pinX[0] = 7864320;
        pinX[1] = 10354688;
        pinX[2] = 6815744;
        pinX[3] = 8781824;
        pinX[4] = 8912896;
        pinX[5] = 8781824;
        pinX[6] = 5767168;
        pinX[7] = 7208960;
        pinX[8] = 7864320;
        pinX[9] = 7208960;
        pinX[10] = 9961472;
        pinX[11] = 7208960;
        pinX[12] = 4718592;
        pinX[13] = 5636096;
        pinX[14] = 6815744;
        pinX[15] = 5636096;
        pinX[16] = 8912896;
        pinX[17] = 5636096;
        pinX[18] = 11010048;
        pinX[19] = 5636096;

        for (int i = 0; i < 10; i++) {
            pinSpin[i] = 0;
            pinVel[i * 2 + 1] = 0;
            pinVel[i * 2 + 0] = 0;
            pinRot[i] = 0;

            if (resetPins) {
                hit[i] = false;
                active[i] = pinsUp;
            }
        }

        pinOffY[0] = 19;
        pinOffY[1] = 38;
        pinOffY[2] = 0;
        pinOffY[3] = 38;
        pinOffY[4] = 0;
        pinOffY[5] = 19;
        pinOffY[6] = 0;
        pinOffY[7] = 0;
        pinOffY[8] = 19;
        pinOffY[9] = 0;
        pinOffY[10] = 38;
        pinOffY[11] = 0;
        pinOffY[12] = 38;
        pinOffY[13] = 19;
        pinOffY[14] = 38;
        pinOffY[15] = 38;
        pinOffX[0] = 0;
        pinOffX[1] = -655360;
        pinOffX[2] = 655360;
        pinOffX[3] = -655360;
        pinOffX[4] = 655360;
        pinOffX[5] = 0;
        pinOffX[6] = 655360;
        pinOffX[7] = 655360;
        pinOffX[8] = 0;
        pinOffX[9] = 655360;
        pinOffX[10] = -655360;
        pinOffX[11] = 655360;
        pinOffX[12] = -655360;
        pinOffX[13] = 0;
        pinOffX[14] = -655360;
        pinOffX[15] = -655360;
    }

    private void randomizeVelocity() {
        int spread = (9 - host.accuracy) * (Math.abs(app.random.nextInt()) % 16384);
        if (aimState != 64) {
            spread *= 5;
        }
        speedY += (Math.abs(app.random.nextInt()) % 3 - 1) * spread;

        gravity = 65536 - pullback;
        gravity = (gravity + 30000) * 4;
        gravity *= (host.power + 20) / 2;
        gravity /= (host.control + 40) / 4;
        gravity *= -1;

        if (gravity > -150000) {
            gravity = -150000;
        }
        if (gravity < -380000) {
            gravity = -380000;
        }
        gravity = gravity * 60 / 100;
    }

    public final void setHost(Settings settings) {
        host = settings;
    }

    private void scoreFrame(int pins) {
        roundBonus = 0;
        messageId = 5;
        if (pins == 0) {
            frameShots = (frame % 2 == 0) ? 3 : 2;
            if (frame % 2 == 0) {
                spareCount++;
                host.spares++;
            } else {
                throwCount++;
                host.opens++;
            }
        } else if (pins == pinCount || (hit[0] && pins > 1)) {
            frameShots--;
        }

        if (frameShots < 0) {
            frameShots = 0;
        }

        wait = 262144;
        if (bannerState == 48 && !over) {

            bannerState = 16;
            bannerAlpha = 65536;

            if (320 - bannerY < app.laneImage.getHeight()) {
                bannerY = 320 - app.laneImage.getHeight();
            }
        }

        boardAlpha = 65536;
        timer = 327680;
        state = 20;

        if (pins != pinCount) {
            roundBonus = 10 - pins - (10 - pinCount);
            app.markPyramid(roundBonus);
        } else {
            app.markPyramid(0);
        }

        if (roundBonus == 10 || frame % 2 == 1) {
            if (roundBonus == 10 && frame % 2 == 0) {
                frame++;
            }
            setTurn(true, pins);
        } else {
            setTurn(false, pins);
        }

    }

    private void scoreRoll(int pins) {
        roundBonus = 0;
        messageId = 5;
        if (pins == 0) {
            frameShots = (frame % 2 == 0 || frame == 20 || (scores[frame - 1] == 10 && frame == 19)) ? 3 : 2;

            if (frame % 2 == 0 || frame == 20 || (scores[frame - 1] == 10 && frame == 19)) {
                spareCount++;
                host.spares++;
                if (!quit) {
                    messageId = 1;
                }
            } else {
                throwCount++;
                host.opens++;
                if (!quit) {
                    messageId = 2;
                }
            }
        } else if (pins == pinCount) {
            if (!quit) {
                messageId = 3;
            }
            frameShots--;
        } else if (hit[0] && pins > 1) {
            boolean split = (hit[4] && !hit[3] && !hit[5]) || (hit[7] && !hit[6] && !hit[8]) || (hit[7] && !hit[6] && !hit[9]) || (hit[8] && !hit[6] && !hit[9]) || (hit[8] && !hit[7] && !hit[9]);
            if (split && frame % 2 == 0) {
                strikeCount++;
                host.strikes++;
                if (!quit) {
                    messageId = 4;
                }
            }

            frameShots--;
        }

        if (frameShots < 0) {
            frameShots = 0;
        }

        wait = 262144;
        if (bannerState == 48 && !over) {

            bannerState = 16;
            bannerAlpha = 65536;

            if (320 - bannerY < app.laneImage.getHeight()) {
                bannerY = 320 - app.laneImage.getHeight();
            }
        }

        boardAlpha = 65536;
        timer = 327680;
        state = 20;

        if (pins != pinCount) {
            roundBonus = 10 - pins - (10 - pinCount);
            scores[frame] = roundBonus;
            app.markPyramid(roundBonus);
        } else {
            app.markPyramid(0);
        }

        // add this roll to the bonus of a preceding strike or spare
        int index = frame / 2;
        if (frame != 20) {
            if (frame % 2 == 1) {
                if (index > 0 && scores[(index - 1) * 2] == 10) {
                    scores[(index - 1) * 2 + 1] += roundBonus;
                }
            } else if (index > 0 && scores[(index - 1) * 2] + scores[(index - 1) * 2 + 1] >= 10) {
                scores[(index - 1) * 2 + 1] += roundBonus;
                if (index > 1 && scores[(index - 2) * 2] == 10 && scores[(index - 1) * 2] == 10) {
                    scores[(index - 2) * 2 + 1] += roundBonus;
                }
            }
        }
        if ((roundBonus == 10 || frame % 2 == 1) && !quit) {
            if (frame == 18 || frame == 19) {
                if (roundBonus == 10) {
                    setTurn(true, pins);
                } else if (frame == 19) {
                    if (roundBonus + scores[frame - 1] >= 10) {
                        setTurn(roundBonus + scores[frame - 1] == 10, pins);
                        return;
                    }
                    bonusDone = true;
                } else {
                    setTurn(false, pins);
                }
                return;
            }
            if (frame == 20) {
                bonusDone = true;
                return;
            }
            if (roundBonus == 10 && frame % 2 == 0) {
                frame++;
            }
            setTurn(true, pins);
            return;
        }
        if (frame == 20) {
            bonusDone = true;
            return;
        }
        setTurn(false, pins);
    }

    public final void update(int delta) {

        if (aimState == 64) {
            velocity = 0;
        }

        switch (state) {

            case 1:
                speedScale -= delta;
                scrollX = app.challenge ? 0 : 60 * speedScale;
                if (!standing) {
                    offsetY = -50 * speedScale;
                }
                if (speedScale < 0) {
                    scrollX = 0;
                    if (!standing) {
                        offsetY = 0;
                    }
                    state = 2;
                    speedScale = 65536;
                    if (bannerState == 48 && !over) {
                        bannerState = 16;
                        bannerAlpha = 65536;
                    }
                }
                break;

            case 2:
                speedScale -= delta << 1;
                if (speedScale >= 0) {
                    break;
                }
                if (frame == 0 && app.matchType != 64) {
                    if (over || app.matchType == 48) {
                        state = app.challenge ? 8 : 5;
                    } else {

                        if (frame == 0) {
                            choiceIndex = Math.abs(app.random.nextInt()) % 2;

                            if (choiceIndex == 0) {
                                choiceIndex = Math.abs(app.random.nextInt()) % 8;
                                choiceIndex += 191;

                            } else {
                                choiceIndex = Math.abs(app.random.nextInt()) % 3;
                                choiceIndex += 101;
                                choiceIndex += (app.boards[0].host.wins - 1) * 10;
                            }
                            message = app.getString(choiceIndex);
                        }
                        state = over ? 3 : (app.gameMode == 29 ? 7 : 3);
                    }
                    if (!app.singlePlayer) {
                        fadeStep = 16;
                        fadeAmount = 65536;
                    } else {
                        fadeStep = 64;
                        fadeAmount = 0;
                        state = app.challenge ? 8 : 5;
                    }
                } else {
                    state = app.challenge ? 8 : 5;
                }
                break;

            case 3:
                fadeAmount -= delta;
                if (fadeAmount < 0) {
                    if (fadeStep == 16) {
                        fadeStep = 48;
                        fadeAmount = 65536;

                    }
                    if (fadeStep == 32) {
                        fadeStep = 64;
                        state = app.challenge ? 8 : 5;
                    }
                }
                if (over) {
                    if (fadeAmount < 0) {
                        if (fadeStep == 48) {
                            fadeAmount = 65536;
                            fadeStep = 32;
                        }
                    }
                }
                break;

            case 4:
                if (slidePhase == 1) {
                    slideOffset -= delta;
                    if (slideOffset < 0) {
                        slidePhase = 2;
                        slideOffset = 0;
                    }
                } else if (slidePhase == 2) {

                    slideOffset += delta;
                    if (slideOffset > 65536) {
                        slidePhase = 0;
                        slideOffset = 65536;
                        state = app.challenge ? 8 : 5;
                        if (!over) {
                            bannerState = 16;
                            bannerAlpha = 65536;
                        }
                    }
                }
                break;

            case 5:
                if ((frame == 10 || frame == 20) && twoPlayers) {
                    if (frame == 10) {
                        choiceIndex = app.boards[0].roundTotal < app.boards[1].roundTotal ? 104 : 105;
                        choiceIndex += (app.boards[0].host.wins - 1) * 10;
                        message = app.getString(choiceIndex);
                    } else if (frame == 20) {
                        choiceIndex = app.boards[0].roundTotal < app.boards[1].roundTotal ? 106 : 107;
                        choiceIndex += (app.boards[0].host.wins - 1) * 10;
                        message = app.getString(choiceIndex);
                    }
                    twoPlayers = false;
                    state = 25;
                    fadeStep = 16;
                    fadeAmount = 65536;
                    break;
                }
                timer -= delta;
                if (timer <= 0) {
                    state = 6;
                }
                break;

            case 6:
                if (boardAlpha < 65536) {
                    boardAlpha += delta << 1;
                    if (boardAlpha > 65536) {
                        boardAlpha = 65536;
                    }
                } else {
                    state = 8;
                }
                break;

            case 8:
                flashing = (int) app.screenTimer % 50000 < 25000;
                if (app.hintsOn) {
                    if (app.hintPage == 0) {
                        flashing = false;
                    }
                }
                if (bannerState == 48 && !over) {
                    bannerState = 16;
                    bannerAlpha = 65536;
                }

                if (!standing) {
                    if (offsetY > -3276800) {
                        offsetY += FixedPoint.mul(-3276800 - offsetY, delta * 4);
                    }
                }

                if (over) {
                    scrollX += FixedPoint.mul(dudeBack - scrollX, 15000);
                    ballX = -scrollX;

                    if (Math.abs(dudeBack - scrollX) < 1000) {
                        respawnBall();
                    }
                } else {
                    if (app.keyLeftHeld) {
                        if (scrollX < 2949120) {
                            scrollX += 786432;
                            ballX -= 1310720;
                        }
                    }

                    if (app.keyRightHeld) {
                        if (scrollX > -2949120) {
                            scrollX -= 786432;
                            ballX += 1310720;
                        }
                    }
                }
                break;

            case 9:
                if (host.boosted) {
                    swingTimer--;
                    if (swingTimer <= 0) {
                        swingTimer = 4;
                        swingSpeed = Math.abs(app.random.nextInt() % 15) + 7;
                    }
                } else {
                    swingSpeed = host.skill > app.lowerBound ? 16 : 12;
                }

                if (!standing) {
                    if (offsetY > -3276800) {
                        offsetY += FixedPoint.mul(-3276800 - offsetY, delta * 4);
                    }
                }

                rotation += delta << 1;
                if (rotation > 196608) {
                    rotation = 0;
                }

                int swingBias = host.boosted ? 32768 : (host.skill > app.lowerBound ? 0 : -32768);

                speedY += FixedPoint.mul(fallY * (((swingBias < 0 ? -swingBias : swingBias) << 1) * swingSpeed + 655360), delta * 15);

                if (speedY < -8519680) {
                    speedY = -8519680;
                    fallY *= -1;
                }
                if (speedY > 8519680) {
                    speedY = 8519680;
                    fallY *= -1;
                }
                break;

            case 16:
                if (host.boosted) {
                    swingTimer--;
                    if (swingTimer <= 0) {
                        swingTimer = 2;
                        swingSpeed = Math.abs(app.random.nextInt() % 9) + 15;
                    }
                } else {
                    swingSpeed = host.skill > app.lowerBound ? 9 : 12;
                }

                if (app.hintsOn) {
                    if (bounceCount < 2) {
                        if (pullback > 20480) {
                            pullback += pullDir * delta * swingSpeed / ((pullback - 20480) / 3754 + 12);
                        }
                        if (pullback <= 20480) {
                            pullback += pullDir * delta * swingSpeed / ((20480 - pullback) / 1706 + 12);
                        }
                        if (pullback >= 65536) {
                            pullDir *= -1;
                            pullback = 65536;
                            if (app.hintTopic != 80) {
                                bounceCount++;
                            }
                        }
                        if (pullback <= 0) {
                            pullback = 0;
                            pullDir *= -1;
                        }
                    }
                } else {
                    pullback += pullDir * delta * swingSpeed / 20;
                    if (pullback >= 65536) {
                        pullback = 65536;
                        pullDir *= -1;
                    }
                    if (pullback <= 0) {
                        pullback = 0;
                        pullDir *= -1;
                    }
                }
                break;

            case 18:
                restartFlag = true;
                dropY -= delta >> 1;
                if (dropY < startY - 20000) {
                    state = 19;
                    phase = 32;
                    if (!over) {
                        bannerState = 32;
                        bannerAlpha = 65536;
                        randomizeVelocity();
                    }
                    app.soundManager.playSound((byte) 1, 1);
                }
                break;

            case 19:
                flashing = (int) app.screenTimer % 32000 < 22000;
                if (!standing) {
                    if (offsetY > -3276800) {
                        offsetY += FixedPoint.mul(-3276800 - offsetY, delta * 4);
                    }
                }

                scrollZ = 0;
                scrollW = 0;
                if (dropTimer > 0) {
                    dropTimer -= 4 * delta;
                    scrollZ = dropTimer << 5;
                    scrollW = dropTimer << 5;
                }
                break;

            case 25:
                fadeAmount -= delta;
                if (fadeAmount < 0) {
                    if (fadeStep == 16) {
                        fadeStep = 48;
                        fadeAmount = 65536;
                        app.scrollY = 0;
                    }
                    if (fadeStep == 32) {
                        fadeStep = 64;
                        state = 5;
                    }
                }
                break;

            default:
                break;
        }

        switch (bannerState) {
            case 16:
                bannerAlpha -= delta * 2;

                if (bannerAlpha < 0) {
                    bannerState = 64;
                }
                break;

            case 32:
                bannerAlpha -= delta * 2;

                if (bannerAlpha < 0) {
                    bannerState = 48;
                }
                break;

            default:
                break;
        }

        switch (phase) {
            case 32:

                if (dropY > 235929) {
                    speedY += velocity;
                }
                ballX += FixedPoint.mul(speedY, delta);
                dropY -= FixedPoint.mul(gravity, delta);

                if (ballX < -7864320) {
                    if (!ended) {
                        if (ballX < -8519680) {
                            ended = true;
                            ballX = -8519680;
                            speedY = 0;
                        }
                        velocity = 0;
                    }
                }

                if (ballX > 7864320) {
                    if (!ended) {
                        if (ballX > 8519680) {
                            ended = true;
                            ballX = 8519680;
                            speedY = 0;
                        }
                        velocity = 0;
                    }
                }

                if (dropY > 262144) {
                    screenMode = 32;
                    phase = 48;
                    ballX = ballX * 70 / 100;
                    ballX += ended ? 7864320 : 7208960;
                    ballY = 20971520;
                    speedY = speedY * 50 / 100;
                    gravity *= 60;
                    return;
                }
                break;

            case 48:
                switch (state) {
                    case 19:
                        if (ballX < 2293760) {
                            ballX = 2293760;
                            speedY = 0;
                            ended = true;
                            velocity = 0;
                        }
                        if (ballX > 13434880) {
                            ballX = 13434880;
                            speedY = 0;
                            ended = true;
                            velocity = 0;
                        }

                        moveBodies(delta);
                        if (ballY < -835584) {
                            boolean pinsStill = true;
                            int pinsLeft = 0;
                            for (int pin = 0; pin < 10; pin++) {
                                if (pinVel[pin * 2] != 0 || pinVel[pin * 2 + 1] != 0) {
                                    pinsStill = false;
                                }
                                if (!hit[pin]) {
                                    pinsLeft++;
                                }
                            }

                            if (!pinsStill) {
                                return;
                            }
                            app.soundManager.stopAll();
                            if (app.gameMode != 38) {
                                scoreRoll(pinsLeft);
                                return;
                            }
                            scoreFrame(pinsLeft);
                        }
                        return;

                    case 20:
                        wait -= delta;
                        if (wait < 0) {
                            if (app.matchType == 64) {
                                wait = 262144;
                                state = 23;
                            } else {
                                if (frame == 19 && !bonusDone) {
                                    nextTurn();
                                } else {
                                    if (frame == 20 || frame % 2 != 0) {
                                        state = 22;
                                    } else {
                                        nextTurn();
                                    }
                                }
                            }
                        }
                        if (boardAlpha > 0) {
                            boardAlpha -= delta;
                            if (boardAlpha < 32768) {
                                boardAlpha = 32768;
                            }
                        }
                        return;

                    case 23:
                        wait -= delta;
                        if (wait < 0) {
                            if (app.pyramidDone()) {
                                app.setScreen((byte) 18);
                                return;
                            }
                            state = 19;
                            setTurn(pendingFlag, pendingArg);
                        }
                        return;

                    default:
                        return;
                }

            default:
                break;
        }
    }
}
