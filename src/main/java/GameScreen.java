/*
 * Draws and drives the main play screen, whose game state lives in a GameLoop object that runs on
 * its own thread. load fills the image arrays and optional sounds, render paints one 240x300 frame
 * from the loop's lanes, leaving customers and waiter, and the key handlers send input to the loop
 * or change pause and menu state. Much state is static and shared with other classes: the score,
 * the countdown before the game-over image, and GameLoop's stopped and paused flags, which this
 * class both reads and writes. load must run before render, because paintGame indexes the image
 * arrays without null checks.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameScreen implements Scene
{
        public GameLoop state;
        public static boolean soundEnabled;
        public static Player missSound;//실패 사운드
        public static Player pointsSound;//성공 사운드
        /**
         * Static, so at most one game thread is tracked across all instances; startGameThread
         * stops the previous one before starting another.
         */
        private static Thread gameThread;  
        public static int score;//점수
        /**
         * These flags are flipped at random while painting, to pick between two person frames and
         * to show or hide the title image.
         */
        private boolean toggleLeft;
        private boolean toggleRight;
        private boolean toggleMid;
        private boolean showStar;

        /**
         * Frames to hold back the game-over image after the loop stops; paintGame spends one per
         * frame and onKey ignores FIRE until it reaches zero.
         */
        public static int countdown;		
        private Image background;
        private Image backgroundFront;
        private Image gameOverImage;
        private Image burgerImage;
        private Image drinkImage;
        private Image friesImage;
        private Image panelImage;
        private Image titleImage;
        private Image[] personImages;
        private Image[][] customerImages;
        private Image[] waiterImages;
        private Image[] waiterArmImages;
        private Image[] trayImages;
        private Image[] scoreIcons;
        private Image[] digitImages;
        private Image[] slotImages;
        private Image[] stripImages;
        private boolean loaded;

        public GameScreen()
        {
        	state = new GameLoop();//게임루프 생성
        }
        public final void startGameThread()//게임스레드 실행
        {
            if(gameThread != null)//기존의 스레드가 있다면
            {        	
            	// Setting the static stop flag lets the old thread end; the empty loop below spins
            	// until isAlive turns false, so the caller is blocked until the old game has
            	// finished.
            	GameLoop.stopped = true;//게임 정지
                while(gameThread.isAlive());//스레드가 끝날 때 까지 대기
                gameThread = null;
            }
            gameThread = new Thread(state);// 스레드 생성 
            // start is called on the shared loop object before the new thread begins running it.
            state.start();
            gameThread.start();
        }
        public final void load()//리소스 로드
        {
            // Players are created only when sound is enabled, and unload closes them only under
            // the same flag.
            if(soundEnabled)//사운드
            {
            	missSound = GameUtil.loadPlayer("/sound/miss.mid");		
            	pointsSound = GameUtil.loadPlayer("/sound/points.mid");            
            }
            // The array sizes fix the file names tried below: customerImages of 5 by 3 loads
            // "/graphics/0_0.png" through "/graphics/4_2.png", kind first and then frame.
            personImages = new Image[4];
            customerImages = new Image[5][3];
            waiterImages = new Image[5];
            waiterArmImages = new Image[4];
            trayImages = new Image[2];
            scoreIcons = new Image[4];
            digitImages = new Image[10];
            slotImages = new Image[4];
            stripImages = new Image[6];
            try
            {
                titleImage = Image.createImage("/graphics/title.png");
                gameOverImage = Image.createImage("/graphics/gameover.png");
                panelImage = Image.createImage("/graphics/score/panel.png");

                background = Image.createImage("/graphics/bg.png");
                backgroundFront = Image.createImage("/graphics/bg2.png");
                burgerImage = Image.createImage("/graphics/burger.png");
                drinkImage = Image.createImage("/graphics/drink.png");
                friesImage = Image.createImage("/graphics/fries.png");
                for(int i = 0; i < personImages.length; i++)
                {
                    personImages[i] = Image.createImage("/graphics/p" + i + ".png");
                }

                for(int j = 0; j < customerImages.length; j++)
                    for(int k = 0; k < customerImages[j].length; k++)
                    {
                        customerImages[j][k] = Image.createImage("/graphics/" + j + "_" + k + ".png");
                    }

                for(int l = 0; l < waiterImages.length; l++)
                {
                    waiterImages[l] = Image.createImage("/graphics/w" + l + ".png");
                }

                for(int i1 = 0; i1 < waiterArmImages.length; i1++)
                {
                    waiterArmImages[i1] = Image.createImage("/graphics/w" + i1 + "a.png");
                }

                for(int j1 = 0; j1 < trayImages.length; j1++)
                {
                    trayImages[j1] = Image.createImage("/graphics/tray" + j1 + ".png");
                }

                for(int k1 = 0; k1 < scoreIcons.length; k1++)
                {
                    scoreIcons[k1] = Image.createImage("/graphics/t" + k1 + ".png");
                }
                for(int l1 = 0; l1 < digitImages.length; l1++)
                {
                    digitImages[l1] = Image.createImage("/graphics/score/" + l1 + ".png");
                }
                for(int i2 = 0; i2 < slotImages.length; i2++)
                {
                    slotImages[i2] = Image.createImage("/graphics/s" + i2 + ".png");
                }
                for(int j2 = 0; j2 < stripImages.length; j2++)
                {
                    stripImages[j2] = Image.createImage("/graphics/st" + j2 + ".png");
                }
            }
            catch(IOException ioexception)
            {
                // An IOException ends the try block at the failing image and leaves the later
                // entries null; the trace is printed and loaded is still set below.
                ioexception.printStackTrace();
            }
            loaded = true;
        }

        public final void unload()//리소스 해제
        {
        	gameOverImage = null;
        	panelImage = null;
        	background = null;
        	backgroundFront = null;
        	burgerImage = null;
        	drinkImage = null;
        	friesImage = null;
        	personImages = null;
        	customerImages = null;
        	waiterImages = null;
        	waiterArmImages = null;
        	trayImages = null;
        	scoreIcons = null;
        	digitImages = null;
        	slotImages = null;
        	stripImages = null;
            if(soundEnabled)
            {
            	if(missSound != null)
            		missSound.close();
            	missSound = null;
            	if(pointsSound != null)
            		pointsSound.close();
            	pointsSound = null;
            }
            loaded = false;            
        }

        /**
         * Builds a new 240x300 off-screen image on every call, paints the game into it and, while
         * paused, overlays a black band with a centred label.
         */
        public final Image render()//현재 이미지를 반환
        {
            Image image = Image.createImage(240, 300);
            Graphics g = image.getGraphics();
            paintGame(g);
            if(GameLoop.paused)
            {
                g.setColor(0, 0, 0);
                g.fillRect(5, 130, 230, 20);
                g.setColor(255, 255, 255);
                g.drawString("- PAUSE -", 120, 132, Graphics.TOP | Graphics.HCENTER);
            }
            return image;
        }   
        
        public final boolean isReady()
        {
            return loaded;
        }

        public final void setState(int i){}

        /**
         * Paints from back to front: background, people, queued customers, leaving customers with
         * trays, counter trays and waiter, foreground, score panel, then the game-over image. Each
         * draw covers the earlier ones, so this order decides what ends up on top.
         */
        private void paintGame(Graphics g)//게임 화면에 그리는 이미지
        {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            if(showStar)
                g.drawImage(titleImage, 178, 1, Graphics.TOP | Graphics.LEFT);
            g.drawImage(personImages[toggleLeft ? 0 : 1], 174, 46, Graphics.TOP | Graphics.LEFT);
            g.drawImage(personImages[toggleMid ? 0 : 1], 27, 46, Graphics.TOP | Graphics.LEFT);
            g.drawImage(personImages[toggleRight ? 2 : 3], 99, 46, Graphics.TOP | Graphics.LEFT);
            for(int index = 0; index < state.lanes.length; index++)
            {
                // Each queue is drawn from back to front, so the customer at index 0 is drawn last
                // and overlaps the ones behind.
                for(int j = state.lanes[index].getCount() - 1; j >= 0; j--)
                {
                    if(state.lanes[index].get(j) != null)
                    {
                        if(state.lanes[index].get(j).getState() == 0)//활성화 상태면
                        {
                            g.drawImage(customerImages[state.lanes[index].get(j).getKind()][state.lanes[index].get(j).getPhase() + 1], state.lanes[index].get(j).x, state.lanes[index].get(j).y, Graphics.BOTTOM | Graphics.HCENTER);
                        } else //비활성 상태면
                        if(state.lanes[index].get(j).getState() == 1)
                        {
                            // Once the timer is at or below 250, the state-1 customer is shifted
                            // one pixel left or right, chosen by flip, so it shakes.
                            if(state.lanes[index].get(j).getTimer() > 250)
                                g.drawImage(customerImages[state.lanes[index].get(j).getKind()][0], state.lanes[index].get(j).x, state.lanes[index].get(j).y, Graphics.BOTTOM | Graphics.HCENTER);
                            else
                                g.drawImage(customerImages[state.lanes[index].get(j).getKind()][0], state.lanes[index].get(j).x + (state.lanes[index].get(j).flip ? 1 : -1), state.lanes[index].get(j).y, Graphics.BOTTOM | Graphics.HCENTER);
                            // Below 500 the timer picks one of four icons in steps of 125: a timer
                            // of 300 gives 300 / 125 = 2, so scoreIcons[2] is drawn above the
                            // customer.
                            if(state.lanes[index].get(j).getTimer() < 500)
                                g.drawImage(scoreIcons[state.lanes[index].get(j).getTimer() / 125], state.lanes[index].get(j).x + 10, state.lanes[index].get(j).y - 30, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                    }
                }

            }

            if(state.leaving.size() != 0)
            {
                for(int l = 0; l < state.leaving.size(); l++)
                {
                    g.drawImage(customerImages[((Customer)state.leaving.elementAt(l)).getKind()][((Customer)state.leaving.elementAt(l)).getPhase() + 1], ((Customer)state.leaving.elementAt(l)).x, ((Customer)state.leaving.elementAt(l)).y, Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawImage(trayImages[1], ((Customer)state.leaving.elementAt(l)).x, ((Customer)state.leaving.elementAt(l)).y - 20, Graphics.TOP | Graphics.HCENTER);
                    g.drawImage(drinkImage, ((Customer)state.leaving.elementAt(l)).x + 2, (((Customer)state.leaving.elementAt(l)).y - 20) - 6, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(friesImage, ((Customer)state.leaving.elementAt(l)).x - 1, (((Customer)state.leaving.elementAt(l)).y - 20) - 4, Graphics.TOP | Graphics.RIGHT);
                    g.drawImage(burgerImage, ((Customer)state.leaving.elementAt(l)).x, (((Customer)state.leaving.elementAt(l)).y - 20) + 2, Graphics.TOP | Graphics.HCENTER);
                    // A customer past the right edge at x 240 is removed during painting; l is
                    // decremented because removeElementAt shifts the next customer into index l,
                    // which would otherwise be skipped.
                    if(((Customer)state.leaving.elementAt(l)).x > 240)
                    {
                        state.leaving.removeElementAt(l);
                        l--;
                    }
                }
            }
            // The empty trays at the three counter positions are drawn first, so a full tray at
            // the waiter's station can be drawn over its empty one.
            g.drawImage(trayImages[0], 101, 245, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(trayImages[0], 47, 245, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(trayImages[0], 158, 245, Graphics.TOP | Graphics.HCENTER);
            // While the waiter is locked, a full tray sits at the station position and the waiter
            // uses frame 2, with an animated slot and sparkle strips next to the tray.
            if(state.waiter.isLocked())
            {
                g.drawImage(trayImages[1], Waiter.positions[state.waiter.getStation()], 245, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(drinkImage, Waiter.positions[state.waiter.getStation()] + 2, 239, Graphics.TOP | Graphics.LEFT);
                g.drawImage(friesImage, Waiter.positions[state.waiter.getStation()] - 1, 241, Graphics.TOP | Graphics.RIGHT);
                g.drawImage(burgerImage, Waiter.positions[state.waiter.getStation()], 247, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(waiterImages[2], state.waiter.position, 275, Graphics.BOTTOM | Graphics.HCENTER);
                // The slot frame follows the timer of the first customer in the station's lane and
                // rises as the timer falls: a timer of 300 gives k = 4 - 300 / 125 = 2.
                int k = 4 - state.lanes[state.waiter.getStation()].get(0).getTimer() / 125;//칸수 계산
                // The slot sinks one pixel per pause tick from y 242, and the strips below are
                // placed from that moved position and from half or a third of the slot's size.
                g.drawImage(slotImages[k], Waiter.positions[state.waiter.getStation()], 242 + state.waiter.getPauseTicks(), Graphics.BOTTOM | Graphics.HCENTER);
                // Each strip frame is the pause tick count plus a per-strip offset, taken modulo
                // 5, so the six sparkles cycle through frames 0 to 4 out of step with one another.
                g.drawImage(stripImages[state.waiter.getPauseTicks() % 5], Waiter.positions[state.waiter.getStation()] - (slotImages[k].getWidth() >> 1), (242 + state.waiter.getPauseTicks()) - (slotImages[k].getHeight() >> 1), Graphics.VCENTER | Graphics.RIGHT);
                g.drawImage(stripImages[state.waiter.getPauseTicks() % 5], Waiter.positions[state.waiter.getStation()] + (slotImages[k].getWidth() >> 1), (242 + state.waiter.getPauseTicks()) - (slotImages[k].getHeight() >> 1), Graphics.VCENTER | Graphics.LEFT);
                g.drawImage(stripImages[(1 + state.waiter.getPauseTicks()) % 5], Waiter.positions[state.waiter.getStation()] - slotImages[k].getWidth() / 3, (242 + state.waiter.getPauseTicks()) - slotImages[k].getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(stripImages[(2 + state.waiter.getPauseTicks()) % 5], Waiter.positions[state.waiter.getStation()] + slotImages[k].getWidth() / 3, (242 + state.waiter.getPauseTicks()) - slotImages[k].getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(stripImages[(3 + state.waiter.getPauseTicks()) % 5], Waiter.positions[state.waiter.getStation()] - slotImages[k].getWidth() / 3, 242 + state.waiter.getPauseTicks(), Graphics.TOP | Graphics.HCENTER);
                g.drawImage(stripImages[(4 + state.waiter.getPauseTicks()) % 5], Waiter.positions[state.waiter.getStation()] + slotImages[k].getWidth() / 3, 242 + state.waiter.getPauseTicks(), Graphics.TOP | Graphics.HCENTER);
            } else
            if(state.waiter.isMovingLeft())
                g.drawImage(waiterImages[0], state.waiter.position, 275, Graphics.BOTTOM | Graphics.HCENTER);
            else
                g.drawImage(waiterImages[4], state.waiter.position, 275, Graphics.BOTTOM | Graphics.HCENTER);
            // The arm frame comes from the step counter, and frames from index 2 up are used when
            // the waiter is not moving left; the arm is anchored by its top at y 275, where the
            // body ends.
            if(state.waiter.isMovingLeft())
                g.drawImage(waiterArmImages[state.waiter.getStep()], state.waiter.position, 275, Graphics.TOP | Graphics.HCENTER);
            else
                g.drawImage(waiterArmImages[state.waiter.getStep() + 2], state.waiter.position, 275, Graphics.TOP | Graphics.HCENTER);
            // When not locked, the waiter carries a tray at its own position showing only the
            // items it holds, checked as 2 for the drink, 0 for the fries and 1 for the burger.
            if(!state.waiter.isLocked())
            {
                g.drawImage(trayImages[1], state.waiter.position, 266, Graphics.TOP | Graphics.HCENTER);
                if(state.waiter.isCarrying(2))
                    g.drawImage(drinkImage, state.waiter.position + 2, 260, Graphics.TOP | Graphics.LEFT);
                if(state.waiter.isCarrying(0))
                    g.drawImage(friesImage, state.waiter.position - 1, 262, Graphics.TOP | Graphics.RIGHT);
                if(state.waiter.isCarrying(1))
                    g.drawImage(burgerImage, state.waiter.position, 268, Graphics.TOP | Graphics.HCENTER);
            }
            // Each person toggle flips with a chance of 1 in 32 per frame, when the low five
            // random bits are all zero; the star uses four bits, 1 in 16. Because this runs during
            // painting, the animation speed follows the frame rate.
            if((GameUtil.random.nextInt() & 0x1f) == 0)
                toggleLeft = !toggleLeft;
            if((GameUtil.random.nextInt() & 0x1f) == 0)
                toggleMid = !toggleMid;
            if((GameUtil.random.nextInt() & 0x1f) == 0)
                toggleRight = !toggleRight;
            if((GameUtil.random.nextInt() & 0xf) == 0)
                showStar = !showStar;
            g.drawImage(backgroundFront, 0, 300, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(burgerImage, 120, 289, Graphics.TOP | Graphics.LEFT);
            g.drawImage(burgerImage, 120, 289, Graphics.TOP | Graphics.RIGHT);
            g.drawImage(friesImage, 30, 271, Graphics.TOP | Graphics.LEFT);
            g.drawImage(friesImage, 30, 285, Graphics.TOP | Graphics.LEFT);
            g.drawImage(drinkImage, 202, 269, Graphics.TOP | Graphics.RIGHT);        

            g.drawImage(panelImage, 0, 0, Graphics.TOP | Graphics.LEFT);//점수 발판
            // The score is split into four digits by division and remainder, so 1234 draws 1, 2, 3
            // and 4; the thousands index stays within the ten digit images only while the score is
            // below 10000.
            g.drawImage(digitImages[score / 1000], 6, 15, Graphics.TOP | Graphics.LEFT); // 천의 자리
            g.drawImage(digitImages[(score % 1000) / 100], 20, 15, Graphics.TOP | Graphics.LEFT); // 백의 자리
            g.drawImage(digitImages[(score % 100) / 10], 34, 15, Graphics.TOP | Graphics.LEFT); // 십의 자리
            g.drawImage(digitImages[score % 10], 48, 15, Graphics.TOP | Graphics.LEFT); // 일의 자리
            
            // Once the loop has stopped, each frame spends one unit of countdown and returns
            // early, so the game-over image appears only after the countdown reaches zero.
            if(GameLoop.stopped)
            {
                if(countdown > 0)
                {
                    countdown--;
                    return;
                }
                g.drawImage(gameOverImage, 120, 150, Graphics.VCENTER | Graphics.HCENTER);
            }
        }

        /**
         * The pound key and -7 toggle pause, the star key and -6 pause and send scenes[1] to its
         * pause menu, and every other key goes to the loop. The result is 1 whenever scenes[1]
         * gets a new state and 2 otherwise.
         */
        public final int onKey(int keycode)//키 버튼 눌렀을 때
        {
            switch(keycode)
            {
            default:
                // FIRE after the game has stopped and the countdown has run out sends scenes[1] to
                // score entry, and the loop never sees that key.
                if(countdown == 0 && GameLoop.stopped && keycode == GameCanvas.FIRE)
                {
                    GameCanvas.scenes[1].setState(MainScreen.STATE_SCORE_ENTRY);
                    return 1;
                }
                state.pressKey(keycode);
                return 2;

            case GameCanvas.KEY_POUND:
            case -7:
                GameLoop.paused = !GameLoop.paused;
                return 2;

            case GameCanvas.KEY_STAR:
            case -6:
                GameLoop.paused = true;
                GameCanvas.scenes[1].setState(MainScreen.STATE_PAUSE_MENU);
                return 1;
            }
        }

        /**
         * Key releases always go to the loop and always return 2.
         */
        public final int getNextScene(int keycode)//키 버튼 뗐을 때
        {
            state.releaseKey(keycode);
            return 2;
        }
}
