/*
 * Runs one bowler's lane. Key presses and per-tick updates drive it through aiming, a pullback
 * gauge, a swing and the release, then the ball and pins are simulated in fixed point scaled by
 * 65536 (paint shifts by 16 to get pixels). Each roll is scored into a 21-slot array, and the code
 * paints the matching perspective lane, top-down pin view, gauges, banners and scoreboard.
 * keyPressed, update and the scoring methods all advance the integer state, while ballPhase and
 * screenMode separately choose between the rolling stage and the pin-collision stage. paint reads
 * the positions and timers that update leaves, and itself adjusts a few of them; the owning
 * GameCanvas supplies images, sounds, random numbers, strings and settings.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps every lane value in package-visible fields that the canvas reads directly; when choosing
 * opponent remarks, app.boards[0] and app.boards[1] are compared by roundTotal.
 */
public final class GameBoard {

    /**
     * Settings of this lane's bowler: read for power, control, accuracy, spin, skill and wins, and
     * credited with strikes, spares, splits, best score and games played. setBowler must supply it
     * before keyPressed, update, the scoring methods or reset() run, since they dereference it
     * directly.
     */
    Settings bowler;
    /**
     * Set when the ball passes the outer lane limit; while true steering is cleared, steering keys
     * are ignored, and the switch to the top-down view places the ball from 7864320 instead of
     * 7208960.
     */
    boolean inGutter;
    /**
     * Blink flag recomputed from app.screenTimer in states 8 and 19 and read by paint to show or
     * hide prompts and arrows.
     */
    boolean flashing;
    /**
     * Marks the game's last roll as scored: paintScoreBoard then draws one roll more and nextTurn
     * moves to state 22; scoreRoll sets it at roll 20 or when roll 19 earns no bonus roll.
     */
    boolean bonusDone;
    /**
     * Chooses the camera layout: when true the lane sits 1310720 lower and the scoreboard follows
     * boardSlide; when false the camera glides toward -3276800 while aiming and rolling and the
     * arrows sit above the HUD bar.
     */
    boolean standing;
    /**
     * When true the lane plays itself: keys only skip its roll, aiming slides toward targetX, and
     * most HUD drawing is skipped.
     */
    boolean computer;
    /**
     * Rack choice that setTurn stores while a result is on screen (states 20 and 23); nextTurn or
     * the pyramid wait pass it back to setTurn once state is 19.
     */
    boolean pendingNewRack;
    /**
     * Lets the pin-hit sound play once per roll; the two-argument reset sets it and the first ball
     * contact clears it.
     */
    boolean firstTouch;
    /**
     * Held true through the approach so the first ball-pin contact records contactSideSpeed, the
     * centre of the later side-speed clamp.
     */
    boolean awaitingContact;
    /**
     * Set by startPinSetup for a single shot at a preset rack; scoreRoll then shows no strike,
     * spare, split or miss banner and skips its frame logic, and nextTurn leaves the lane through
     * a screen change.
     */
    boolean pinSetup;
    /**
     * Re-armed by every two-argument reset for the human lane in match type 32, and consumed when
     * state 5 is reached at roll 10 or 20 to show one remark.
     */
    boolean opponentTalks;
    /**
     * Per pin: true if the pin is on the deck for this roll; inactive pins are neither drawn nor
     * simulated.
     */
    boolean[] active;
    /**
     * Per pin: true once touched or, in pin setup, absent; a pin counts as standing only while
     * this is false.
     */
    boolean[] hit;
    /**
     * Camera offsets added to x (scrollX, scrollZ) and y (offsetY, scrollW) before projection;
     * scrollX also holds the aim position in state 8.
     */
    int scrollX;
    int scrollZ;
    int offsetY;
    int scrollW;
    /**
     * Projection scale; 65536 after reset, so a point at depth 65536 maps one world unit per pixel
     * unit.
     */
    int scale;
    /**
     * Kept as long because projection multiplies by scale before dividing by depth: 11141120 *
     * 65536 already needs 40 bits.
     */
    long worldX;
    long worldY;
    GameCanvas app;
    /**
     * Pins standing when the roll starts: 10 on a new rack, otherwise the count passed through
     * setTurn; pinsDown is pinCount minus the pins still standing.
     */
    int pinCount;
    /**
     * Per-tick side acceleration added to sideSpeed; steering keys grow it, and it is zeroed near
     * the gutters and whenever aimState is 64.
     */
    int steer;
    /**
     * Ball depth at rest, 66000 for a player and 68000 for the computer; also the base of the
     * ball's ten size frames.
     */
    int startDepth;
    int sideSpeed;
    /**
     * sideSpeed at the first ball-pin contact; later contacts keep sideSpeed within 1310720 of it.
     */
    int contactSideSpeed;
    /**
     * Sign of the swing sweep in state 9, flipped at each end of the ±8519680 range.
     */
    int swingDir;
    int rollSpeed;
    int ballX;
    int ballY;
    int ballDepth;
    /**
     * Counts updates until a boosted bowler's swingSpeed is drawn again.
     */
    int swingTimer;
    int pinsDown;
    /**
     * Cycles from 0 to 196608 in state 9; each third of that range highlights one of the three
     * path markers.
     */
    int rotation;
    int lineId;
    int roundTotal;
    int bannerY;
    /**
     * Ball stage: 16 before release, 32 rolling in the perspective lane, 48 in the top-down pin
     * view.
     */
    int ballPhase;
    int timer;
    /**
     * Portrait step: 16 sliding in, 48 holding for a key, 32 sliding out, 64 finished;
     * portraitSlide counts down from 65536 within a step.
     */
    int portraitStep;
    int portraitSlide;
    /**
     * Pin-map banner step: 16 sliding in and then 64 shown, 32 sliding out and then 48 hidden.
     */
    int bannerState;
    int bannerSlide;
    /**
     * View: 16 draws the perspective lane, 32 the top-down pins.
     */
    int screenMode;
    /**
     * Main step of the lane; keyPressed, update, paint and the scoring methods all switch on or
     * assign it, so a new value must be handled in each.
     */
    int state;
    int introTimer;
    /**
     * Outcome of the pullback press: 32 for a pullback of 16384 to 24576, 64 below 16384, 48
     * above; 16 while the gauge runs and 0 after reset.
     */
    int aimState;
    /**
     * Result banner chosen by the scoring methods: 1 after a strike, 2 after a spare, 3 when
     * nothing fell, 4 after a split, 5 for the plain pin count.
     */
    int messageId;
    /**
     * Result countdown set to 262144 by the scoring methods and run down in states 20 and 23.
     */
    int wait;
    int slidePhase;
    int slideOffset;
    int boardSlide;
    int bobDir;
    /**
     * Pins-left count saved with pendingNewRack for the deferred setTurn call.
     */
    int pendingPins;
    /**
     * Aim x that a computer lane's scrollX slides toward in state 8.
     */
    int targetX;
    /**
     * Gauge value from 0 to 65536; its value at the press picks aimState and, through
     * randomizeVelocity, the roll speed.
     */
    int pullback;
    int pullDir;
    /**
     * Counts top-end reversals of the hinted gauge; after two it stops moving until keyPressed
     * clears the count.
     */
    int bounceCount;
    int centerX;
    int centerY;
    int screenX;
    int screenY;
    int radius;
    /**
     * One slot per roll, indices 0 to 20; bonus pins from later rolls are added into the earlier
     * frame's second slot.
     */
    int[] scores;
    /**
     * Camera-drop countdown started by an aimState 64 release and applied to scrollZ and scrollW
     * in state 19.
     */
    int dropTimer;
    int spareCount;
    int bobPhase;
    int splitCount;
    /**
     * Set to 3 after a strike and 2 after a spare, decremented on some misses and kept from going
     * below 0.
     */
    int frameShots;
    int strikeCount;
    /**
     * Roll index rather than frame number: even values are first rolls, odd values second rolls,
     * 18 to 20 the tenth frame.
     */
    int frame;
    int shakeX;
    int shakeY;
    /**
     * x, y offset of a fallen pin's centre for each of its 8 rotation frames.
     */
    int[] pinOffsets;
    int[] pinOffY;
    /**
     * x, y pairs for the ten pins in the top-down view.
     */
    int[] pinPos = new int[20];
    /**
     * Rotation angle per pin; its whole part mod 8 picks the fallen sprite frame and the
     * pinOffsets pair.
     */
    int[] pinRot;
    int[] pinSpin;
    /**
     * Velocity x, y pairs matching pinPos.
     */
    int[] pinVel = new int[20];
    int swingSpeed;
    int throwDelay;
    String message;

    /**
     * Allocates the per-pin arrays and scores, then calls reset(true, true) to place a full rack.
     * app is assigned first because that reset reads app.matchType, app.challenge and
     * app.gameMode; bowler is still null here, and the two-argument reset does not read it.
     */
    public GameBoard(GameCanvas parent) {
        pinSpin = new int[10];
        pinRot = new int[10];
        pinOffY = new int[16];
        pinOffsets = new int[16];
        hit = new boolean[10];
        active = new boolean[10];
        pinCount = 10;
        scores = new int[21];
        computer = false;
        targetX = 0;
        lineId = 0;
        message = "";
        pullDir = 1;
        opponentTalks = false;
        bobPhase = 0;
        bobDir = 1;
        firstTouch = false;
        standing = true;
        boardSlide = 0;
        timer = 0;
        startDepth = 0;
        app = parent;
        reset(true, true);
    }

    /**
     * Handles one key press. The first switch serves keys that any lane accepts; after it a
     * computer lane only allows skipping its roll, and the human lane reacts by state. Keys -5, -6
     * and KEY_NUM5 are treated alike as confirm keys, -3 with KEY_NUM4 and -4 with KEY_NUM6 as
     * steering keys.
     */
    public final void keyPressed(int keyCode) {

        switch (state) {
            case 5:
                state = 6;
                break;

            case 20:
            case 23:
                // A result display can be cut short only once wait has dropped below 245760, which
                // is 16384 after it was set to 262144.
                if ((keyCode == -5 || keyCode == -6 || keyCode == Canvas.KEY_NUM5) && 245760 > wait) {
                    wait = 0;
                }
                break;

            default:
                break;
        }

        // A computer lane ignores every other key; key -6 while the lane view is up replaces the
        // simulated roll with a random result.
        if (computer) {
            if (keyCode == -6) {
                if (screenMode == 16) {
                    app.soundManager.stopAll();
                    ballPhase = 48;
                    screenMode = 32;
                    state = 20;
                    wait = 262144;
                    int pinsLeft = 0;
                    // Each standing pin falls with chance percent, which grows with the human's
                    // wins: 3 wins gives 33 + 21 = 54.
                    int chance = 33 + app.boards[0].bowler.wins * 7;
                    for (int i = 0; i < 10; i++) {
                        if (!hit[i] && Math.abs(app.random.nextInt()) % 100 < chance) {
                            hit[i] = true;
                            // A random angle gives each fallen pin a random sprite frame in the
                            // top-down view.
                            pinRot[i] = app.random.nextInt() % 239600;
                        }
                        if (!hit[i]) {
                            pinsLeft++;
                        }
                    }
                    // scoreRoll takes the count of pins left standing, not the number knocked
                    // down.
                    scoreRoll(pinsLeft);
                }
            }
            return;
        }

        switch (state) {

            case 3:
            case 25:
                if (keyCode != -5 && keyCode != -6 && keyCode != Canvas.KEY_NUM5) {
                    break;
                }
                if (computer) {
                    return;
                }
                // When the text is taller than the clip, limit is negative and each press lifts
                // the text by 16 until scrollY reaches limit; only then does a press fall through.
                // Example: clipHeight 64 and lineOffsets[0] 6 give limit -32, so the third press
                // moves on.
                if (keyCode == Canvas.KEY_NUM5 || keyCode == -5) { // scroll the text
                    int limit = app.clipHeight - app.lineOffsets[0] * 16;
                    if (limit < 0) {
                        if (app.scrollY > limit) {
                            app.scrollY -= 16;
                            return;
                        }
                        app.scrollY = limit;
                    }
                }
                // A press only matters while the portrait holds (48); it starts the slide-out,
                // which update finishes.
                if (portraitStep == 48) {
                    portraitStep = 32;
                    portraitSlide = 65536;
                }
                return;

            case 7:
                if (keyCode != -5 && keyCode != -6 && keyCode != Canvas.KEY_NUM5) {
                    break;
                } else {
                    // A confirm key in state 7 moves on to the portrait dialogue of state 3.
                    state = 3;
                    return;
                }

            case 8:
                if (keyCode != -5 && keyCode != -6 && keyCode != Canvas.KEY_NUM5) {
                    break;
                }
                // With hints on, the press pages through topic 16 until page 3, then switches to
                // topic 80; any other topic sends the lane to the gauge with topic 32.
                if (app.hintsOn) {
                    if (keyCode == Canvas.KEY_NUM5 || keyCode == -5) { // scroll the text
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
                // Without hints the gauge starts full (65536), and aimState 16 marks it as
                // running.
                state = 16;
                pullback = 65536;
                aimState = 16;
                return;

            case 9:
                if (keyCode != -5 && keyCode != -6 && keyCode != Canvas.KEY_NUM5) {
                    break;
                }
                if (app.hintsOn) {
                    if (keyCode == Canvas.KEY_NUM5 || keyCode == -5) { // scroll the text
                        int limit = app.clipHeight - app.lineOffsets[0] * 16;
                        if (limit < 0) {
                            if (app.scrollY > limit) {
                                app.scrollY -= 16;
                                return;
                            }
                            app.scrollY = limit;
                        }
                    }

                    // Topics 80, 48 and 49 follow one another here. At 49 the press releases the
                    // ball (state 18), turns hints off and saves settings; the topic is then 0, so
                    // the last else only resets the scroll.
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
                    // Without hints the press releases the swing into the approach (state 18).
                    state = 18;
                }
                return;

            case 16:
                if (keyCode != -5 && keyCode != -6 && keyCode != Canvas.KEY_NUM5) {
                    break;
                }
                if (app.hintsOn) {
                    if (keyCode == Canvas.KEY_NUM5 || keyCode == -5) { // scroll the text
                        int limit = app.clipHeight - app.lineOffsets[0] * 16;
                        if (limit < 0) {
                            if (app.scrollY > limit) {
                                app.scrollY -= 16;
                                return;
                            }
                            app.scrollY = limit;
                        }
                    }
                    // With hints on, topics 32 and 17 lead to 80 and reset bounceCount so the
                    // gauge moves again, and from 80 the press goes to the swing (state 9). A
                    // pullback under 16384 instead shows topic 17 and keeps the gauge running.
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
                    // Without hints the gauge reading picks aimState: 20000 gives 32, 10000 gives
                    // 64 and 30000 gives 48.
                    aimState = (pullback >= 16384 && pullback <= 24576) ? 32 : (pullback < 16384 ? 64 : 48);

                    // aimState 64 skips the swing: the ball goes straight to the approach with a
                    // random side speed of plus or minus 16384000, the banner slides out, and
                    // dropTimer starts the camera drop that state 19 applies.
                    if (aimState == 64) {
                        state = 18;
                        rollSpeed = -262144;

                        sideSpeed = (Math.abs(app.random.nextInt()) % 2 > 0) ? 16384000 : -16384000;
                        bannerState = 32;
                        bannerSlide = 65536;
                        dropTimer = 65536;
                    }
                }
                // Runs after every confirm press in this state, adding random side spread and
                // recomputing rollSpeed from the pullback just read.
                randomizeVelocity();
                return;

            case 19:
                if (ballPhase == 32 && !inGutter) {
                    int reachLimit = 120920;
                    // Steering works only while the ball rolls in the lane view, out of the gutter
                    // and short of depth 120920 + 15691 * spin. Each press adds 25600 + ((9 -
                    // spin) << 13) in one direction (subtraction binds before the shift) and is
                    // ignored once steer points the other way; spin 5 gives 25600 + 32768 = 58368.
                    if (!computer && ballDepth < reachLimit + 15691 * bowler.spin) {
                        if ((keyCode == -3 || keyCode == Canvas.KEY_NUM4) && steer <= 0) {
                            steer -= 25600 + (9 - bowler.spin << 13);
                        }
                        if ((keyCode == -4 || keyCode == Canvas.KEY_NUM6) && steer >= 0) {
                            steer += 25600 + (9 - bowler.spin << 13);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Advances the top-down scene by one tick: it moves the ball, integrates and damps the pins,
     * then resolves ball-pin and pin-pin contacts. update calls it in ballPhase 48, and the
     * top-down paint reads the pinPos, pinRot and hit it leaves.
     */
    private void moveBodies(int delta) {
        sideSpeed += steer;
        ballX += FixedPoint.mul(sideSpeed, delta);
        ballY += FixedPoint.mul(rollSpeed, delta);

        // Once the ball passes the top edge it stops; update uses the same -835584 line to begin
        // waiting for the pins to settle.
        if (ballY < -835584) {
            sideSpeed = 0;
            rollSpeed = 0;
        }

        //Pin movement-------------------------------------------------
        for (int i = 0; i < 10; i++) {
            if (active[i]) {
                pinPos[i * 2] += FixedPoint.mul(pinVel[i * 2], delta);
                pinPos[i * 2 + 1] += FixedPoint.mul(pinVel[i * 2 + 1], delta);

                // Velocities lose half each tick (a negative y loses 30%), and Java's division
                // truncates toward zero, so they reach exactly 0; update relies on that to see the
                // pins as still. Example: 5, 2, 1, 0.
                pinVel[i * 2] /= 2;
                pinVel[i * 2 + 1] = pinVel[i * 2 + 1] >= 0 ? pinVel[i * 2 + 1] / 2 : pinVel[i * 2 + 1] * 7 / 10;

                pinRot[i] += FixedPoint.mul(pinSpin[i], delta);
                // Spin shrinks sixteenfold per tick, so rotation stops quickly.
                pinSpin[i] /= 16;
            }
        }
        //Ball hits pin------------------------------------------------
        for (int i = 0; i < 10; i++) {
            if (!active[i]) {
                continue;
            }

            // A box test rejects pins more than 2621440 away on either axis before the squared
            // distance is computed.
            int dx = pinPos[i * 2] - ballX;
            int dy = pinPos[i * 2 + 1] - ballY;
            if (Math.abs(dx) > 2621440) {
                continue;
            }
            if (Math.abs(dy) > 2621440) {
                continue;
            }

            // Contact when the squared distance from FixedPoint.mul is within the square of
            // 1376256 computed the same way.
            int dist = FixedPoint.mul(dx, dx) + FixedPoint.mul(dy, dy);
            if (dist > FixedPoint.mul(1376256, 1376256)) {
                continue;
            }

            // The first contact of the roll records the ball's side speed as the centre of the
            // clamp below.
            if (awaitingContact) {
                awaitingContact = false;
                contactSideSpeed = sideSpeed;
            }

            dist = FixedPoint.sqrt(dist);

            // nx, ny is the direction from ball to pin; the push along it uses the ball's speed,
            // capped at 10000000.
            int nx = FixedPoint.div(dx, dist);
            int ny = FixedPoint.div(dy, dist);
            int speed = FixedPoint.sqrt(FixedPoint.mul(sideSpeed, sideSpeed) + FixedPoint.mul(rollSpeed, rollSpeed));

            if (speed > 10000000) {
                speed = 10000000;
            }

            int pushX = FixedPoint.mul(nx, speed);
            int pushY = FixedPoint.mul(ny, speed);

            // A ball faster than 9100000 (rollSpeed below -9100000) pushes with twice the contact
            // vector, while slower balls push x by a quarter and y by half. rollSpeed -207234 from
            // the lane becomes -12434040 after the switch to this view multiplies it by 60, so it
            // takes the strong branch.
            if (rollSpeed > -9100000) {
                pinVel[i * 2] += pushX >> 2;
                pinVel[i * 2 + 1] += pushY >> 1;
            } else {
                pinVel[i * 2] += pushX << 1;
                pinVel[i * 2 + 1] += pushY << 1;
            }
            // The pin spins positive when the ball is on its left and negative when on its right;
            // a dead-centre hit adds no spin.
            if (ballX < pinPos[i * 2]) {
                pinSpin[i] += speed >> 3;
            }

            if (ballX > pinPos[i * 2]) {
                pinSpin[i] -= speed >> 3;
            }

            // By operator precedence this is sideSpeed += (mul(pushX, 10000000 - speed) / 5 + ((9
            // - control) << 16)) >> 3, so the whole sum is shifted. Lower control adds a drift of
            // about (9 - control) * 8192 per contact besides the deflection.
            sideSpeed += FixedPoint.mul(pushX, 10000000 - speed) / 5 + (9 - bowler.control << 16) >> 3;

            if (sideSpeed < -1310720 + contactSideSpeed) {
                sideSpeed = -1310720 + contactSideSpeed;
            }
            if (sideSpeed > 1310720 + contactSideSpeed) {
                sideSpeed = 1310720 + contactSideSpeed;
            }

            // After a ball hit, pin velocity is held to ±1966080 sideways and -13107200 to 3276800
            // forward.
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

            // A touched pin counts as down for scoring even if it later stands still on screen;
            // hit also switches it to the rotating sprite.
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
                // Fallen pins use the offset of their rotation frame, (pinRot >> 16) mod 8 made
                // non-negative: pinRot -65536 gives -1, corrected to 7.
                int frameIndex = (pinRot[i] >> 16) % 8;
                if (frameIndex < 0) {
                    frameIndex += 8;
                }
                offX = pinOffsets[frameIndex * 2];
                offY = pinOffsets[frameIndex * 2 + 1];
            }
            // Each pair is visited twice, once from each side, so both pins pass their speed to
            // the other.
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
                    otherOffX = pinOffsets[frameIndex * 2];
                    otherOffY = pinOffsets[frameIndex * 2 + 1];
                }
                // Distances use the offset centres, so a fallen pin reaches 10 pixels further
                // toward a neighbour.
                int dx = pinPos[i * 2] + offX - (pinPos[other * 2] + otherOffX);
                int dy = pinPos[i * 2 + 1] + offY - (pinPos[other * 2 + 1] + otherOffY);

                if (Math.abs(dx) > 2621440) {
                    continue;
                }
                if (Math.abs(dy) > 2621440) {
                    continue;
                }

                // Pins touch within 1081344, closer than the ball's contact distance of 1376256.
                int dist = FixedPoint.mul(dx, dx) + FixedPoint.mul(dy, dy);
                if (dist > FixedPoint.mul(1081344, 1081344)) {
                    continue;
                }

                dist = FixedPoint.sqrt(dist);

                int nx = FixedPoint.div(dx, dist);
                int ny = FixedPoint.div(dy, dist);
                // The push is the other pin's speed along the line of centres, applied equal and
                // opposite, so a moving pin passes motion to a still one.
                int speed = FixedPoint.sqrt(FixedPoint.mul(pinVel[other * 2], pinVel[other * 2])
                        + FixedPoint.mul(pinVel[other * 2 + 1], pinVel[other * 2 + 1]));

                int pushX = FixedPoint.mul(nx, speed);
                int pushY = FixedPoint.mul(ny, speed);
                pinVel[i * 2] += pushX;
                pinVel[i * 2 + 1] += pushY;
                pinVel[other * 2] -= pushX;
                pinVel[other * 2 + 1] -= pushY;

                if (pinPos[other * 2] < pinPos[i * 2]) {
                    pinSpin[i] += speed >> 3;
                }

                if (pinPos[other * 2] > pinPos[i * 2]) {
                    pinSpin[i] -= speed >> 3;
                }

                // Pin-pin hits allow only -6553600 forward, half of the ball-hit limit.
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

                // Both pins of a touching pair count as down.
                hit[i] = true;
                hit[other] = true;
            }
            // Side walls hold x within 2293760 to 13434880 (35 to 205 pixels) and stop sideways
            // motion there.
            if (pinPos[i * 2] < 2293760) {
                pinPos[i * 2] = 2293760;
                pinVel[i * 2] = 0;
            }

            if (pinPos[i * 2] > 13434880) {
                pinPos[i * 2] = 13434880;
                pinVel[i * 2] = 0;
            }
        }
    }

    /**
     * Picks an aim pin and a random throw for the computer, then jumps to the approach (state 18).
     * On a second roll (odd frame) it aims at the lowest-numbered standing pin, and on a first
     * roll at pin frame % 10, so roll 4 aims at pin 4. Pullback falls in 10000..59999 and
     * rollSpeed in -289999..-170000.
     */
    private void computerThrow() {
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
        ballDepth = 68000;
        rollSpeed = -(Math.abs(app.random.nextInt() % 120000) + 170000);
        // Side speed heads from the ball toward the target pin's x, scaled by the roll speed, plus
        // random error multiplied by (9 - bowler.sprite).
        sideSpeed = FixedPoint.mul((pinPos[target * 2] - ballX - 7864320) / 4, Math.abs(rollSpeed));
        sideSpeed += app.random.nextInt() % 196608 * (9 - bowler.sprite);
        state = 18;
    }

    /**
     * Draws the view for screenMode, then the sliding pin-map banner, then the state 20 result
     * overlay or the state 23 pyramid. Besides drawing, it changes shakeX, shakeY, bobPhase and
     * bobDir, caps pullback through paintGauge, and in game mode 38 rewrites messageId.
     */
    public final void paint(Graphics g) {

        switch (screenMode) {

            case 16:
                // updateScreenPos leaves the projected point in screenX, screenY; at depth 393216
                // with offsetY 1310720 it lands at y 176 (12451840 * 65536 / 393216 >> 16 = 31,
                // plus centerY 145).
                updateScreenPos(0, 170 << 16, 393216);
                g.drawImage(app.laneBg, screenX + 2, screenY, Graphics.HCENTER | Graphics.BOTTOM);

                // 64 lane-light strips are drawn at depths from computeRadius: i = 0 gives 170 *
                // 65536 / 28 = 397897 and i = 63 gives 72345. Each strip is clipped to 3 rows, or
                // to what remains above y 320.
                for (int i = 0; i < 64; i++) {
                    computeRadius(i * 2, -28, 170);
                    updateScreenPos(0, 170 << 16, radius);

                    if (screenY + 3 > 320) {
                        if (screenY < 320) {
                            g.setClip(0, screenY, 240, 320 - screenY);
                        }
                    } else {
                        g.setClip(0, screenY, 240, 3);
                    }

                    g.drawImage(app.laneLight, screenX,
                            screenY - i * 2, Graphics.HCENTER | Graphics.TOP);
                }

                updateScreenPos(0, 170 << 16, 393216);

                // Standing pins are drawn from index 9 down to 0; each is a 4-pixel column cut
                // from edgeImage by the clip, with the image shifted left by i * 4 so column i
                // shows.
                for (int i = 9; i >= 0; i--) {
                    if (!hit[i] && active[i]) {
                        g.setClip(screenX + 2 + app.pinXs[i], screenY - 14, 4, 28);
                        g.drawImage(app.edgeImage, screenX + 2 + app.pinXs[i] - i * 4, screenY, Graphics.LEFT | Graphics.VCENTER);
                    }
                }

                updateScreenPos(ballX, ballY << 16, ballDepth);

                // Ball size frame: the range from startDepth to 262144 is split in ten and the
                // highest band passed is used. With startDepth 66000 the step is 19614, so depth
                // 150000 passes band 4 (144456) but not band 5 and gives frame 4.
                int ballFrame = 0;
                int step = (262144 - startDepth) / 10;
                for (int n = 10; n >= 1; n--) {
                    if (ballDepth > startDepth + step * n) {
                        ballFrame = n;
                        break;
                    }
                }

                // While aiming, the ball jitters by -1..1 on every third 50-unit step of
                // screenTimer, held to x ±3 and y 0..12; in the gauge state it eases back to (0,
                // 5).
                if (state == 8 && !computer) {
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
                } else if (state == 16 && !computer) {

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

                app.ballSprite.drawFrame(g, ballFrame, screenX + shakeX, screenY - (app.ballSprite.frameHeight(0) >> 1) + shakeY);
                g.setClip(0, 0, 240, 320);
                g.drawImage(app.highlight, 0, 0, 0);

                // On screen 41 the scoreboard is hidden for a computer lane or in state 9; states
                // 3 and 25 show the message bar instead. With standing set the board follows
                // boardSlide, otherwise it is fully shown.
                if (app.currentScreen != 41 || (!computer && state != 9)) {
                    if (state == 3 || state == 25) {
                        app.drawTextBar(g, message, app.getString(220), "");
                    } else {
                        paintScoreBoard(g, standing ? boardSlide : 0, true);
                    }
                }
                if (computer) {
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
                        // portraitSlide counts down, so the slide-in (16) moves from 240 pixels
                        // right to 0 and the slide-out (32) from 0 to 240.
                        switch (portraitStep) {
                            case 16:
                                slide = 240 * portraitSlide >> 16;
                                break;
                            case 32:
                                slide = 240 * (65536 - portraitSlide) >> 16;
                                break;
                            default:
                                break;
                        }
                        // bowler.wins picks the portrait; a null slot draws nothing.
                        int opponent = bowler.wins;
                        if (app.portraits[opponent] != null) {
                            g.drawImage(app.portraits[opponent], slide + 120 - (app.portraits[opponent].getWidth() >> 1),
                                    319 - app.hudBar.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
                        }
                        break;
                    }

                    case 4: {
                        int slide = 240 * slideOffset >> 16;
                        int portrait = bowler.sprite;
                        // Outside game mode 30 a human lane always shows portrait 0; otherwise
                        // bowler.sprite picks it.
                        if (app.gameMode != 30 && !computer) {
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
                        // Strings 266 and 265 are joined around the human's win count with '^' and
                        // passed to drawWrappedText as one string.
                        app.drawWrappedText(g, app.getString(266) + " " + app.boards[0].bowler.wins + "^" + app.getString(265), 0, Graphics.HCENTER | Graphics.TOP, false, true);

                        g.setClip(0, 0, 240, 320);
                        g.drawImage(app.portraitIcons[0], 19, 256, Graphics.LEFT | Graphics.TOP);
                        g.setColor(0xE6EAEC);
                        g.drawRect(19, 256, 40, 40);

                        int opponent = bowler.wins;

                        g.drawImage(app.portraitIcons[opponent], 180, 256, Graphics.LEFT | Graphics.TOP);
                        g.setColor(0xE6EAEC);
                        g.drawRect(180, 256, 40, 40);

                        app.drawText(g, app.getString(220), 14, 304, Graphics.LEFT | Graphics.TOP);
                        break;

                    case 8:
                        if (computer) {
                            break;
                        }
                        // The aiming arrows blink with flashing; the left half of arrowImage goes
                        // at the left edge and the right half at the right edge, raised by the HUD
                        // height when standing is false.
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
                        if (!computer) {
                            if (aimState == 64) {
                                paintGauge(g);
                            }
                            // Steering arrows show only while keyPressed still accepts steering,
                            // using the same depth limit; each arrow appears only when steer is
                            // zero or points its way.
                            if (computer || ballDepth >= 120920 + 15691 * bowler.spin) {
                                break;
                            }
                            // bobDir turns down once bobPhase reaches twice the whole part of
                            // |steer| plus 3, and up again at 0.
                            if (Math.abs(steer >> 16) * 2 + 3 >= bobPhase) {
                                bobDir = -1;
                            }
                            if (bobPhase <= 0) {
                                bobDir = 1;
                            }

                            bobPhase += bobDir;

                            if (steer <= 0) {
                                g.setClip(120 - (app.measureText(app.getString(257)) >> 1) - 10 - (app.arrowImage.getWidth() >> 1),
                                        320 - hudOffset - app.arrowImage.getHeight() * 3 / 2, app.arrowImage.getWidth() >> 1, app.arrowImage.getHeight());
                                g.drawImage(app.arrowImage, 120 - (app.measureText(app.getString(257)) >> 1) - 10 - (app.arrowImage.getWidth() >> 1),
                                        320 - hudOffset - app.arrowImage.getHeight(), Graphics.LEFT | Graphics.VCENTER);
                            }
                            if (steer >= 0) {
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
                        app.pinSprite.drawFrame(g, frameIndex, pinPos[pin * 2] >> 16, pinPos[pin * 2 + 1] >> 16);
                    }
                }
                for (int pin = 0; pin < 10; pin++) {
                    if (!active[pin] || hit[pin]) {
                        continue;
                    }
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(app.pinStanding, pinPos[pin * 2] >> 16, pinPos[pin * 2 + 1] >> 16, Graphics.HCENTER
                            | Graphics.BOTTOM);
                }
                g.setClip(0, 0, 240, 320);
                g.drawImage(app.ballTrail, ballX >> 16, ballY >> 16, Graphics.HCENTER | Graphics.VCENTER);
                break;

            default:
                break;
        }

        // The pin map slides in from the left (bannerState 16) or out to the left (32) by the
        // image width plus one; touched pins are stamped with laneShadow at app.pinPositions.
        if (bannerState != 48 && !computer) {
            g.setClip(0, 0, 240, 320);
            int xOffset = 0;
            if (bannerState == 16) {
                xOffset = (app.laneImage.getWidth() + 1) * bannerSlide >> 16;
            }
            if (bannerState == 32) {
                xOffset = (app.laneImage.getWidth() + 1) * (65536 - bannerSlide) >> 16;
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
                // Game mode 38 replaces the spare and split banners with the plain pin count.
                if (app.gameMode == 38) {
                    if (messageId == 2 || messageId == 4) {
                        messageId = 5;
                    }
                }
                switch (messageId) {
                    case 1:
                        // When string 258 equals cz or es the result is written in the text bar
                        // and the return skips the side labels; otherwise the banner image is
                        // drawn.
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
                            g.drawImage(app.spareImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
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
                            g.drawImage(app.splitImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        }
                    case 5:

                        g.setColor(0x0FFFFFFE);
                        g.fillRect(0, 143, 240, 34);
                        g.setColor(1);
                        g.fillRect(0, 144, 240, 32);
                        // Shows the pins knocked down this roll, e.g. +4.
                        app.drawText(g, "+" + pinsDown,
                                120,
                                160,
                                Graphics.HCENTER | Graphics.VCENTER);
                        break;

                    // messageId values outside 1..5 draw nothing and skip the side labels.
                    default:
                        return;
                }
                app.drawSideLabels(g, app.getString(220), "");
                return;

            case 23:
                paintPyramid(g);
                app.drawSideLabels(g, app.getString(220), "");
                break;

            default:
                break;
        }
    }

    /**
     * Draws three markers for where the current swing would carry the ball, at depths 376832,
     * 229376 and 147456, with one marker switched to dashB in turn as rotation cycles. paint calls
     * it in state 9, and a computer lane draws nothing.
     */
    private void paintWheels(Graphics g) {
        if (computer) {
            return;
        }

        // travelTime is the time to cover depth 262144 at rollSpeed, and shift the side travel
        // over that time divided back by 262144. Each marker scales shift by its depth and
        // truncates to a multiple of 100, or takes 90 or 80 hundredths of it.
        int travelTime = FixedPoint.div(262144, -rollSpeed);
        int shift = FixedPoint.mul(sideSpeed, travelTime);
        shift = FixedPoint.div(shift, 262144);
        int nearX = ballX + FixedPoint.mul(shift, 376832) / 100 * 100;
        int middleX = ballX + FixedPoint.mul(shift, 229376) / 100 * 90;
        int farX = ballX + FixedPoint.mul(shift, 147456) / 100 * 80;
        Image nearDash = app.dashA;
        int dashWidth = app.dashA.getWidth() / 3;
        int halfDash = app.dashA.getWidth() / 6;
        // rotation 131072..196607 highlights the near marker, 65536..131071 the middle one and
        // below 65536 the far one.
        if (rotation >= 131072 && rotation < 196608) {
            nearDash = app.dashB;
        }
        updateScreenPos(nearX, 170 << 16, 376832);
        // Each marker is one third of the dash image, chosen by clip and shift: near uses the
        // first third, middle the second, far the third.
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

    /**
     * Draws the HUD bar with portrait and five frame boxes: before roll 10 it shows frames 1 to 5,
     * afterwards frames 6 to 10 with a three-slot last box. slide 65536 pushes the bar a full bar
     * height down and 0 shows it fully. Nothing is drawn when app.challenge is set.
     */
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
            // In match type 48 the portrait is chosen by comparing bowler with app.dudeStart or
            // app.secondPlayerStats by reference; other match types use bowler.sprite.
            if (app.matchType == 48) {
                if (app.portraitIcons[app.selectedA] != null && app.dudeStart == bowler) {
                    g.drawImage(app.portraitIcons[app.selectedA],
                            14,
                            320 - app.hudBar.getHeight() + offset + 19,
                            0);
                } else if (app.portraitIcons[app.selectedB] != null && app.secondPlayerStats == bowler) {
                    g.drawImage(app.portraitIcons[app.selectedB],
                            14,
                            320 - app.hudBar.getHeight() + offset + 19,
                            0);
                }
            } else if (app.portraitIcons[bowler.sprite] != null) {
                g.drawImage(app.portraitIcons[bowler.sprite],
                        14,
                        320 - app.hudBar.getHeight() + offset + 19,
                        0);
            }
            g.setColor(0xE6EAEC);
            g.drawRect(14,
                    320 - app.hudBar.getHeight() + offset + 19,
                    40,
                    40);
        }

        int boxY = 349 - app.hudBar.getHeight() + offset;
        int runningTotal = 0;

        g.setColor(0xE6EAEC);
        for (int box = 0; box < 5; box++) {

            g.drawRect(59 + 34 * box, boxY, 30, 30);

            int lineStart;
            // Past roll 10 the fifth box gets two dividers, at 69 and 79, for three slots;
            // otherwise each box is split once at 74.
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

        // Box labels are frameNumbers sprite frames 1 to 5, later 6 to 9, with frames 1 and 0
        // drawn side by side in the last box.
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

        // The loop covers only rolls before frame; when the game ends frame is not advanced past
        // the last roll, so bonusDone adds one more.
        int extraRoll = bonusDone ? 1 : 0;

        // runningTotal sums every slot, including bonus pins scoreRoll put in second slots, so the
        // value printed on a second roll is the cumulative score. Example: a strike, then 4 and 3,
        // gives slots 10, 7, 4, 3 and totals 17 and 24.
        for (int roll = 0; roll < frame + extraRoll; roll++) {

            runningTotal += scores[roll];

            // once past frame 10 only the second half of the rolls is shown
            if (frame >= 10 && roll < 10) {
                continue;
            }

            int column;
            int slot;

            // Past roll 10 the five boxes are reused, so slot counts from roll 10.
            if (frame >= 10) {
                column = 59 + (roll - 10) % 2 * 16;
                slot = roll - 10;
            } else {
                column = 59 + roll % 2 * 16;
                slot = roll;
            }
            // slot / 2 picks the box, 34 pixels apart, and an odd roll moves 16 pixels right
            // inside it.
            int textX = column + slot / 2 * 34;
            String mark = "";
            // Marks: X for 10 on a first roll, / when a second roll completes 10 after a
            // non-strike, - for a zero not following a strike, the digit otherwise. A second slot
            // after a strike holds only bonus pins and is left blank.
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

            // In the last box the third roll's pins join the total before roll 19 prints it.
            if (roll == 19 && frame == 20) {
                runningTotal += scores[20];
            }

            if (roll % 2 == 1) {
                app.smallFont.draw(g, "" + runningTotal,
                        textX, boxY + 22,
                        Graphics.HCENTER | Graphics.VCENTER, 1, (byte) 0);

            }

            // Rolls 18 to 20 are drawn 10 pixels apart from x 201, each 10 as X, and a zero third
            // roll is left blank.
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
                        Graphics.HCENTER | Graphics.VCENTER, 1, (byte) 0);
            } else {
                app.smallFont.draw(g, mark,
                        textX,
                        boxY + 7,
                        Graphics.HCENTER | Graphics.VCENTER, 1, (byte) 0);
            }
        }

    }

    /**
     * Draws the gauge at x 177, lowered by half the HUD height when standing. pinBarB shows from
     * fillTop down, so a full pullback (65536) shows none of it and 0 shows all; with a 100-pixel
     * bar, pullback 16384 starts the fill 25 rows down. aimState 32 draws pinBg instead.
     */
    private void paintGauge(Graphics g) {
        if (computer) {
            return;
        }
        int hudOffset = 0;
        if (standing) {
            hudOffset = app.hudBar.getHeight() >> 1;
        }
        if (aimState != 32) {

            // aimState 64 caps pullback at 14745 here, so painting also changes the value later
            // reads see.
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

    /**
     * Draws 21 numbers in six centred rows of 1 to 6 cells, 12 pixels per half-column and 21
     * pixels per row: row 0 sits at x 120, row 5 spans 60 to 180. Marked cells get a circle; the
     * circle of the current hit appears once wait drops below 212992, 49152 into the 262144 wait.
     */
    private void paintPyramid(Graphics g) {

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

    /**
     * Adds all 21 slots, bonus pins included, to roundTotal; it is not cleared here, so reset()
     * must run before a new game. Then it records a new best, counts the game and sets state 21.
     */
    public final void finishRound() {
        for (int i = 0; i < 21; i++) {
            roundTotal += scores[i];
        }

        state = 21;
        if (roundTotal > bowler.bestScore) {
            bowler.bestScore = roundTotal;
        }
        bowler.gamesPlayed++;
    }

    /**
     * Called when a result display ends. A setup shot resets the lane and changes screen, a
     * finished game goes to state 22, and otherwise state becomes 19 before setTurn, because
     * setTurn only stores its arguments in states 20 and 23.
     */
    public final void nextTurn() {
        if (pinSetup) {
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
        setTurn(pendingNewRack, pendingPins);
    }

    /**
     * Prepares a single shot at the pins already in active: frame 0, pinCount equal to the active
     * pins, and absent pins pre-marked as hit so they count as down.
     */
    public final void startPinSetup() {
        pinSetup = true;
        frame = 0;
        inGutter = false;
        pinCount = 0;
        for (int i = 0; i < 10; i++) {
            if (active[i]) {
                pinCount++;
            }
            hit[i] = !active[i];
        }
    }

    /**
     * Starts a new game: clears scores and counters, shows hint topic 16 on a human's first game
     * outside match type 48, then places a full rack. introTimer is set before the final call
     * because the two-argument reset reads it for offsetY when standing is false.
     */
    public final void reset() {
        for (int i = 0; i < 21; i++) {
            scores[i] = 0;
        }
        pinCount = 10;
        frame = 0;
        bonusDone = false;
        inGutter = false;
        pinSetup = false;
        frameShots = 0;
        roundTotal = 0;
        introTimer = 65536;
        strikeCount = 0;
        spareCount = 0;
        splitCount = 0;
        bannerState = 48;

        if (app.matchType != 48 && !computer && bowler.gamesPlayed == 0) {
            app.hintPage = 0;
            app.hintTopic = 16;
        }

        reset(true, true);
    }

    /**
     * Prepares the next roll. In states 20 and 23 it only stores its arguments; in state 19 it
     * advances frame, keeps the unhit pins or racks all 10, resets ball and camera and draws a new
     * computer aim.
     */
    private void setTurn(boolean newRack, int pins) {

        if (state == 20 || state == 23) {
            pendingNewRack = newRack;
            pendingPins = pins;
            return;
        } else if (state == 19) {

            frame++;
            // Keeping the rack makes each touched pin inactive, and reset(true, false) then leaves
            // hit and active alone, so only standing pins take part.
            if (!newRack) {
                for (int pin = 0; pin < 10; pin++) {
                    active[pin] = !hit[pin];
                }

            } else {
                pins = 10;
            }
            reset(true, newRack);
            pinCount = pins;
            // targetX = (|r % 131072| - 65536) * 10, between -655360 and 655350.
            targetX = (Math.abs(app.random.nextInt() % 131072) - 65536) * 10;
        }
    }

    /**
     * Perspective projection: adds the camera offsets, multiplies by scale, divides by depth z and
     * converts to pixels around (centerX, centerY); z of 0 skips the divide.
     */
    private void updateScreenPos(int x, int y, int z) {
        worldX = x + scrollX + scrollZ;
        worldY = y + offsetY + scrollW;

        worldX *= scale;
        worldY *= scale;
        if (z != 0) {
            worldX /= z;
            worldY /= z;
        }

        screenX = (int) (worldX >> 16) + centerX;
        screenY = (int) (worldY >> 16) + centerY;
    }

    /**
     * Sets radius to z * scale / (x - y), a depth for the lane-strip loop; x equal to y leaves z *
     * scale.
     */
    private void computeRadius(int x, int y, int z) {
        worldX = z;
        worldX *= scale;
        if (x - y != 0) {
            worldX /= x - y;
        }
        radius = (int) worldX;
    }

    /**
     * Resets ball, camera and gauge for one roll and places the rack layout. With resetPins true
     * all pins are cleared and pinsUp decides whether they are active; with false, hit and active
     * keep what setTurn or startPinSetup left. It also picks the first state: intro (1) on a
     * human's first roll outside game mode 30 and pin setup, aiming (8) with app.challenge set,
     * else the pause state 5.
     */
    public final void reset(boolean pinsUp, boolean resetPins) {

        opponentTalks = app.matchType == 32 && !computer;
        timer = computer ? 0 : 327680;
        boardSlide = 0;
        scrollX = 0;
        // With standing false offsetY follows introTimer, so its value at call time matters.
        offsetY = standing ? 1310720 : -50 * introTimer;
        rollSpeed = 0;
        sideSpeed = 0;
        steer = 0;
        ballX = 0;
        scrollW = 0;
        scrollZ = 0;
        scale = 65536;
        centerX = 120;
        centerY = 145;
        // A computer lane starts with the banner already sliding in and the ball at depth 68000.
        if (computer) {
            bannerSlide = 65536;
            bannerState = 16;
            startDepth = 68000;
        } else {
            startDepth = 66000;
        }
        ballY = 170;
        ballDepth = startDepth;
        swingDir = 1; // swing direction (1 or -1)
        inGutter = false;
        shakeX = 0;
        shakeY = 0;
        screenMode = 16;
        ballPhase = 16;
        firstTouch = true;
        // scrollX starts 60 * 65536 aside so the intro can slide the camera in.
        if (frame == 0 && !computer && !pinSetup && app.gameMode != 30) {
            state = 1;
            introTimer = 65536;
            scrollX = app.challenge ? 0 : 60 * introTimer;
        } else {
            if (app.challenge) {
                state = 8;
            } else {
                state = 5;
                if (computer) {
                    timer = 15000;
                }
            }
        }
        bannerY = 0;
        aimState = 0;
        pullback = 65536;
        bounceCount = 0;

        // Rack layout as x, y pairs: pin 0 at (120, 158) pixels, then rows of two, three and four
        // pins at y 134, 110 and 86.
        pinPos[0] = 7864320;
        pinPos[1] = 10354688;
        pinPos[2] = 6815744;
        pinPos[3] = 8781824;
        pinPos[4] = 8912896;
        pinPos[5] = 8781824;
        pinPos[6] = 5767168;
        pinPos[7] = 7208960;
        pinPos[8] = 7864320;
        pinPos[9] = 7208960;
        pinPos[10] = 9961472;
        pinPos[11] = 7208960;
        pinPos[12] = 4718592;
        pinPos[13] = 5636096;
        pinPos[14] = 6815744;
        pinPos[15] = 5636096;
        pinPos[16] = 8912896;
        pinPos[17] = 5636096;
        pinPos[18] = 11010048;
        pinPos[19] = 5636096;

        for (int i = 0; i < 10; i++) {
            pinSpin[i] = 0;
            pinVel[i * 2 + 1] = 0;
            pinVel[i * 2] = 0;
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
        // Fallen-pin centre offsets for the 8 rotation frames, each 0 or ±655360 (10 pixels);
        // moveBodies adds them in pin-pin contact tests.
        pinOffsets[0] = 0;
        pinOffsets[1] = -655360;
        pinOffsets[2] = 655360;
        pinOffsets[3] = -655360;
        pinOffsets[4] = 655360;
        pinOffsets[5] = 0;
        pinOffsets[6] = 655360;
        pinOffsets[7] = 655360;
        pinOffsets[8] = 0;
        pinOffsets[9] = 655360;
        pinOffsets[10] = -655360;
        pinOffsets[11] = 655360;
        pinOffsets[12] = -655360;
        pinOffsets[13] = 0;
        pinOffsets[14] = -655360;
        pinOffsets[15] = -655360;
    }

    /**
     * Turns the pullback reading and bowler ratings into a throw. It adds random side spread,
     * larger for lower accuracy and five times larger unless aimState is 64, then derives
     * rollSpeed. Example with pullback 16384, power 5, control 5: 49152 + 30000 = 79152, times 4
     * is 316608, times 12 is 3799296, divided by 11 is 345390, negated and inside
     * -380000..-150000, then 60% gives -207234.
     */
    private void randomizeVelocity() {
        int spread = (9 - bowler.accuracy) * (Math.abs(app.random.nextInt()) % 16384);
        if (aimState != 64) {
            spread *= 5;
        }
        sideSpeed += (Math.abs(app.random.nextInt()) % 3 - 1) * spread;

        rollSpeed = 65536 - pullback;
        rollSpeed = (rollSpeed + 30000) * 4;
        // (power + 20) / 2 and (control + 40) / 4 are integer divisions, so power 4 and 5 both
        // give 12.
        rollSpeed *= (bowler.power + 20) / 2;
        rollSpeed /= (bowler.control + 40) / 4;
        rollSpeed *= -1;

        if (rollSpeed > -150000) {
            rollSpeed = -150000;
        }
        if (rollSpeed < -380000) {
            rollSpeed = -380000;
        }
        rollSpeed = rollSpeed * 60 / 100;
    }

    public final void setBowler(Settings settings) {
        bowler = settings;
    }

    /**
     * Pyramid-mode version of scoreRoll: counts strikes and spares for the bowler, marks the
     * pyramid with the pins knocked down (0 when none), shows the count, and queues a new rack
     * after 10 down or a second roll. The scores array is not touched.
     */
    private void scorePyramidRoll(int pins) {
        pinsDown = 0;
        messageId = 5;
        if (pins == 0) {
            frameShots = (frame % 2 == 0) ? 3 : 2;
            if (frame % 2 == 0) {
                strikeCount++;
                bowler.strikes++;
            } else {
                spareCount++;
                bowler.spares++;
            }
        } else if (pins == pinCount || (hit[0] && pins > 1)) {
            frameShots--;
        }

        if (frameShots < 0) {
            frameShots = 0;
        }

        wait = 262144;
        if (bannerState == 48 && !computer) {

            bannerState = 16;
            bannerSlide = 65536;

            if (320 - bannerY < app.laneImage.getHeight()) {
                bannerY = 320 - app.laneImage.getHeight();
            }
        }

        boardSlide = 65536;
        timer = 327680;
        state = 20;

        if (pins != pinCount) {
            pinsDown = 10 - pins - (10 - pinCount);
            app.markPyramid(pinsDown);
        } else {
            app.markPyramid(0);
        }

        if (pinsDown == 10 || frame % 2 == 1) {
            if (pinsDown == 10 && frame % 2 == 0) {
                frame++;
            }
            setTurn(true, pins);
        } else {
            setTurn(false, pins);
        }

    }

    /**
     * Scores a roll from the pins left standing: picks the banner, updates counters, writes
     * pinsDown into scores[frame], adds bonus pins to earlier frames, then chooses the next roll.
     * state is set to 20 before setTurn, so setTurn only stores the choice for nextTurn.
     */
    private void scoreRoll(int pins) {
        pinsDown = 0;
        messageId = 5;
        if (pins == 0) {
            // All pins down is a strike on a first roll, on roll 20, or on roll 19 after a strike
            // on 18; otherwise it is a spare.
            frameShots = (frame % 2 == 0 || frame == 20 || (scores[frame - 1] == 10 && frame == 19)) ? 3 : 2;

            if (frame % 2 == 0 || frame == 20 || (scores[frame - 1] == 10 && frame == 19)) {
                strikeCount++;
                bowler.strikes++;
                if (!pinSetup) {
                    messageId = 1;
                }
            } else {
                spareCount++;
                bowler.spares++;
                if (!pinSetup) {
                    messageId = 2;
                }
            }
        } else if (pins == pinCount) {
            if (!pinSetup) {
                messageId = 3;
            }
            frameShots--;
        } else if (hit[0] && pins > 1) {
            // Split test, used only on first rolls and only when pin 0 fell with more than one pin
            // left: one of five down/standing combinations among pins 3 to 9.
            boolean split = (hit[4] && !hit[3] && !hit[5]) || (hit[7] && !hit[6] && !hit[8]) || (hit[7] && !hit[6] && !hit[9]) || (hit[8] && !hit[6] && !hit[9]) || (hit[8] && !hit[7] && !hit[9]);
            if (split && frame % 2 == 0) {
                splitCount++;
                bowler.splits++;
                if (!pinSetup) {
                    messageId = 4;
                }
            }

            frameShots--;
        }

        if (frameShots < 0) {
            frameShots = 0;
        }

        wait = 262144;
        if (bannerState == 48 && !computer) {

            bannerState = 16;
            bannerSlide = 65536;

            if (320 - bannerY < app.laneImage.getHeight()) {
                bannerY = 320 - app.laneImage.getHeight();
            }
        }

        boardSlide = 65536;
        timer = 327680;
        state = 20;

        // pinsDown = pinCount - pins: a second roll with pinCount 6 and 2 left gives 4. When
        // nothing falls pinsDown stays 0 and scores[frame] is not written.
        if (pins != pinCount) {
            pinsDown = 10 - pins - (10 - pinCount);
            scores[frame] = pinsDown;
            app.markPyramid(pinsDown);
        } else {
            app.markPyramid(0);
        }

        // add this roll to the bonus of a preceding strike or spare
        int index = frame / 2;
        if (frame != 20) {
            if (frame % 2 == 1) {
                if (index > 0 && scores[(index - 1) * 2] == 10) {
                    scores[(index - 1) * 2 + 1] += pinsDown;
                }
            } else if (index > 0 && scores[(index - 1) * 2] + scores[(index - 1) * 2 + 1] >= 10) {
                scores[(index - 1) * 2 + 1] += pinsDown;
                // Example: strikes on rolls 0 and 2, then 7 on roll 4, leave slot 1 at 10 + 7 =
                // 17, so frame 1 totals 27.
                if (index > 1 && scores[(index - 2) * 2] == 10 && scores[(index - 1) * 2] == 10) {
                    scores[(index - 2) * 2 + 1] += pinsDown;
                }
            }
        }
        // A frame ends on a strike or a second roll outside pin setup; the tenth frame, rolls 18
        // to 20, has its own rules below.
        if ((pinsDown == 10 || frame % 2 == 1) && !pinSetup) {
            // In the tenth frame a strike brings a new rack. On roll 19 a total of at least 10
            // with roll 18 earns roll 20, with a new rack only when the total is exactly 10; below
            // 10 the game is over.
            if (frame == 18 || frame == 19) {
                if (pinsDown == 10) {
                    setTurn(true, pins);
                } else if (frame == 19) {
                    if (pinsDown + scores[frame - 1] >= 10) {
                        setTurn(pinsDown + scores[frame - 1] == 10, pins);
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
            // A strike skips the frame's second slot: frame moves to the odd slot here, and
            // setTurn's own increment then reaches the next first roll.
            if (pinsDown == 10 && frame % 2 == 0) {
                frame++;
            }
            setTurn(true, pins);
            return;
        }
        // Roll 20 ends the game whatever it scores.
        if (frame == 20) {
            bonusDone = true;
            return;
        }
        setTurn(false, pins);
    }

    /**
     * Advances the lane by delta: first the state step, then the banner slide, then the ball by
     * ballPhase. A countdown of 65536 lasts until the deltas add up to 65536.
     */
    public final void update(int delta) {

        // With aimState 64, steering is held at zero every tick.
        if (aimState == 64) {
            steer = 0;
        }

        switch (state) {

            // Intro: the camera slides from 60 * 65536 aside to centre as introTimer runs out,
            // then state 2 starts with the banner sliding in.
            case 1:
                introTimer -= delta;
                scrollX = app.challenge ? 0 : 60 * introTimer;
                if (!standing) {
                    offsetY = -50 * introTimer;
                }
                if (introTimer < 0) {
                    scrollX = 0;
                    if (!standing) {
                        offsetY = 0;
                    }
                    state = 2;
                    introTimer = 65536;
                    if (bannerState == 48 && !computer) {
                        bannerState = 16;
                        bannerSlide = 65536;
                    }
                }
                break;

            // Second intro step, timed twice as fast. On roll 0 outside match type 64 a human lane
            // may pick a remark: one of strings 191..198 half the time, otherwise 101..103 plus 10
            // for each human win above one.
            case 2:
                introTimer -= delta << 1;
                if (introTimer >= 0) {
                    break;
                }
                if (frame == 0 && app.matchType != 64) {
                    if (computer || app.matchType == 48) {
                        state = app.challenge ? 8 : 5;
                    } else {

                        if (frame == 0) {
                            lineId = Math.abs(app.random.nextInt()) % 2;

                            if (lineId == 0) {
                                lineId = Math.abs(app.random.nextInt()) % 8;
                                lineId += 191;

                            } else {
                                lineId = Math.abs(app.random.nextInt()) % 3;
                                lineId += 101;
                                lineId += (app.boards[0].bowler.wins - 1) * 10;
                            }
                            message = app.getString(lineId);
                        }
                        state = computer ? 3 : (app.gameMode == 29 ? 7 : 3);
                    }
                    // Multi-player play slides the portrait in; single-player skips it and goes
                    // straight on.
                    if (!app.singlePlayer) {
                        portraitStep = 16;
                        portraitSlide = 65536;
                    } else {
                        portraitStep = 64;
                        portraitSlide = 0;
                        state = app.challenge ? 8 : 5;
                    }
                } else {
                    state = app.challenge ? 8 : 5;
                }
                break;

            // Portrait dialogue: the slide-in ends at 48 and waits for keyPressed to start the
            // slide-out (32), whose end moves on to aiming. A computer lane moves from 48 to 32 by
            // itself.
            case 3:
                portraitSlide -= delta;
                if (portraitSlide < 0) {
                    if (portraitStep == 16) {
                        portraitStep = 48;
                        portraitSlide = 65536;

                    }
                    if (portraitStep == 32) {
                        portraitStep = 64;
                        state = app.challenge ? 8 : 5;
                    }
                }
                if (computer) {
                    if (portraitSlide < 0) {
                        if (portraitStep == 48) {
                            portraitSlide = 65536;
                            portraitStep = 32;
                        }
                    }
                }
                break;

            // State 4 card: slideOffset falls to 0 (slidePhase 1) and rises back to 65536 (phase
            // 2), then the lane moves on and a human's banner slides in.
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
                        if (!computer) {
                            bannerState = 16;
                            bannerSlide = 65536;
                        }
                    }
                }
                break;

            case 5:
                // At rolls 10 and 20 a talking opponent comments once: strings 104/105 at roll 10
                // and 106/107 at roll 20, the lower one when board 0 trails board 1, plus 10 per
                // win above one.
                if ((frame == 10 || frame == 20) && opponentTalks) {
                    if (frame == 10) {
                        lineId = app.boards[0].roundTotal < app.boards[1].roundTotal ? 104 : 105;
                        lineId += (app.boards[0].bowler.wins - 1) * 10;
                        message = app.getString(lineId);
                    } else if (frame == 20) {
                        lineId = app.boards[0].roundTotal < app.boards[1].roundTotal ? 106 : 107;
                        lineId += (app.boards[0].bowler.wins - 1) * 10;
                        message = app.getString(lineId);
                    }
                    opponentTalks = false;
                    state = 25;
                    portraitStep = 16;
                    portraitSlide = 65536;
                    break;
                }
                // Otherwise the pause of timer (327680 for a human after reset, 15000 for a
                // computer) leads to state 6; any key also goes there.
                timer -= delta;
                if (timer <= 0) {
                    state = 6;
                }
                break;

            // The scoreboard slides away at twice delta until boardSlide reaches 65536, then
            // aiming begins.
            case 6:
                if (boardSlide < 65536) {
                    boardSlide += delta << 1;
                    if (boardSlide > 65536) {
                        boardSlide = 65536;
                    }
                } else {
                    state = 8;
                }
                break;

            case 8:
                // The prompt blinks on a 50000-unit cycle of screenTimer and stays hidden on hint
                // page 0.
                flashing = (int) app.screenTimer % 50000 < 25000;
                if (app.hintsOn) {
                    if (app.hintPage == 0) {
                        flashing = false;
                    }
                }
                if (bannerState == 48 && !computer) {
                    bannerState = 16;
                    bannerSlide = 65536;
                }

                // The camera closes part of the gap to offsetY -3276800 each tick, FixedPoint.mul
                // of the gap by 4 * delta.
                if (!standing) {
                    if (offsetY > -3276800) {
                        offsetY += FixedPoint.mul(-3276800 - offsetY, delta * 4);
                    }
                }

                // Computer aiming: scrollX closes part of the gap to targetX (FixedPoint.mul by
                // 15000) and the ball follows in the opposite direction; within 1000 the throw
                // starts.
                if (computer) {
                    scrollX += FixedPoint.mul(targetX - scrollX, 15000);
                    ballX = -scrollX;

                    if (Math.abs(targetX - scrollX) < 1000) {
                        computerThrow();
                    }
                } else {
                    // While the player keys are held, each tick moves the camera by 786432 and the
                    // ball by 1310720 the other way, with the camera kept within ±2949120.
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

            // Swing: sideSpeed sweeps between ±8519680 and reverses at each end while rotation
            // cycles the markers. Its rate term is (|swingBias| << 1) * swingSpeed + 655360:
            // 655360 for a skilled bowler, 65536 * 12 + 655360 = 1441792 otherwise, and random for
            // a boosted one, whose swingSpeed is drawn again in 7..21 every 4 updates.
            case 9:
                if (bowler.boosted) {
                    swingTimer--;
                    if (swingTimer <= 0) {
                        swingTimer = 4;
                        swingSpeed = Math.abs(app.random.nextInt() % 15) + 7;
                    }
                } else {
                    swingSpeed = bowler.skill > app.lowerBound ? 16 : 12;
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

                int swingBias = bowler.boosted ? 32768 : (bowler.skill > app.lowerBound ? 0 : -32768);

                sideSpeed += FixedPoint.mul(swingDir * (((swingBias < 0 ? -swingBias : swingBias) << 1) * swingSpeed + 655360), delta * 15);

                if (sideSpeed < -8519680) {
                    sideSpeed = -8519680;
                    swingDir *= -1;
                }
                if (sideSpeed > 8519680) {
                    sideSpeed = 8519680;
                    swingDir *= -1;
                }
                break;

            // Gauge speed: a boosted bowler gets swingSpeed in 15..23, drawn again every 2
            // updates; others get 9 or 12 by skill.
            case 16:
                if (bowler.boosted) {
                    swingTimer--;
                    if (swingTimer <= 0) {
                        swingTimer = 2;
                        swingSpeed = Math.abs(app.random.nextInt() % 9) + 15;
                    }
                } else {
                    swingSpeed = bowler.skill > app.lowerBound ? 9 : 12;
                }

                if (app.hintsOn) {
                    if (bounceCount < 2) {
                        // With hints on, the divisor grows with distance from 20480: 12 at 20480
                        // and 45056 / 3754 + 12 = 24 at 65536, so the pointer moves twice as fast
                        // near 20480. After two reversals at the top it stops until keyPressed
                        // clears bounceCount.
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
                    // Without hints the pointer moves by delta * swingSpeed / 20 and bounces
                    // between 0 and 65536.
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

            // Approach: awaitingContact is armed and ballDepth shrinks by delta / 2 until it is
            // 20000 under startDepth; then the roll starts and a human's throw is recomputed from
            // the pullback.
            case 18:
                awaitingContact = true;
                ballDepth -= delta >> 1;
                if (ballDepth < startDepth - 20000) {
                    state = 19;
                    ballPhase = 32;
                    if (!computer) {
                        bannerState = 32;
                        bannerSlide = 65536;
                        randomizeVelocity();
                    }
                    app.soundManager.playSound((byte) 1, 1);
                }
                break;

            // Rolling: the arrows blink on a 32000 cycle, and while dropTimer runs down at four
            // times delta both camera offsets shift by dropTimer << 5.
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
                portraitSlide -= delta;
                if (portraitSlide < 0) {
                    if (portraitStep == 16) {
                        portraitStep = 48;
                        portraitSlide = 65536;
                        app.scrollY = 0;
                    }
                    if (portraitStep == 32) {
                        portraitStep = 64;
                        state = 5;
                    }
                }
                break;

            default:
                break;
        }

        // Each slide takes 32768 of delta: 16 ends shown (64), 32 ends hidden (48).
        switch (bannerState) {
            case 16:
                bannerSlide -= delta * 2;

                if (bannerSlide < 0) {
                    bannerState = 64;
                }
                break;

            case 32:
                bannerSlide -= delta * 2;

                if (bannerSlide < 0) {
                    bannerState = 48;
                }
                break;

            default:
                break;
        }

        // Ball motion: phase 32 rolls in the perspective lane, and phase 48 hands over to
        // moveBodies in the top-down view.
        switch (ballPhase) {
            case 32:

                // Steering takes effect only past depth 235929, although keys are read before
                // then.
                if (ballDepth > 235929) {
                    sideSpeed += steer;
                }
                ballX += FixedPoint.mul(sideSpeed, delta);
                ballDepth -= FixedPoint.mul(rollSpeed, delta);

                // Past ±7864320 steering stops; past ±8519680 the ball enters the gutter and is
                // held there with no side speed.
                if (ballX < -7864320) {
                    if (!inGutter) {
                        if (ballX < -8519680) {
                            inGutter = true;
                            ballX = -8519680;
                            sideSpeed = 0;
                        }
                        steer = 0;
                    }
                }

                if (ballX > 7864320) {
                    if (!inGutter) {
                        if (ballX > 8519680) {
                            inGutter = true;
                            ballX = 8519680;
                            sideSpeed = 0;
                        }
                        steer = 0;
                    }
                }

                // At depth 262144 the view turns top-down: x shrinks to 70% and moves to the lane
                // centre, so ballX 1000000 becomes 700000 + 7208960 = 7908960, about 120 pixels.
                // The ball starts at y 320 and rollSpeed is multiplied by 60 for the new scale.
                if (ballDepth > 262144) {
                    screenMode = 32;
                    ballPhase = 48;
                    ballX = ballX * 70 / 100;
                    ballX += inGutter ? 7864320 : 7208960;
                    ballY = 20971520;
                    sideSpeed = sideSpeed * 50 / 100;
                    rollSpeed *= 60;
                    return;
                }
                break;

            case 48:
                switch (state) {
                    case 19:
                        if (ballX < 2293760) {
                            ballX = 2293760;
                            sideSpeed = 0;
                            inGutter = true;
                            steer = 0;
                        }
                        if (ballX > 13434880) {
                            ballX = 13434880;
                            sideSpeed = 0;
                            inGutter = true;
                            steer = 0;
                        }

                        // The roll is scored only after the ball has left the top and every pin
                        // velocity is exactly 0; the standing count then goes to scoreRoll, or to
                        // scorePyramidRoll in game mode 38.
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
                            scorePyramidRoll(pinsLeft);
                        }
                        return;

                    // When wait runs out: match type 64 goes to the pyramid (state 23), and roll
                    // 19 without bonusDone continues. A finished frame (odd roll or roll 20) sets
                    // state 22, which update does not advance; a strike moved frame to the odd
                    // slot, so it counts as finished.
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
                        // boardSlide eases down to 32768, half a bar height.
                        if (boardSlide > 0) {
                            boardSlide -= delta;
                            if (boardSlide < 32768) {
                                boardSlide = 32768;
                            }
                        }
                        return;

                    // Pyramid wait: at the end the screen changes if the pyramid is done;
                    // otherwise state becomes 19 so that setTurn applies the stored rack.
                    case 23:
                        wait -= delta;
                        if (wait < 0) {
                            if (app.pyramidDone()) {
                                app.setScreen((byte) 18);
                                return;
                            }
                            state = 19;
                            setTurn(pendingNewRack, pendingPins);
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
