/*
 * Reveals an image in steps, using one of fifteen clip-based patterns. randomizeEffect picks a
 * pattern and sets the counter to 16, setImage supplies the image, and each paint call draws the
 * image through clip rectangles sized from 16 - remainingSteps before advanceStep moves on. An
 * image must be set before painting, because every pattern reads its size. The step at 0 still
 * paints and the next advance clears the image, so one randomize gives seventeen paint calls.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TransitionEffect
{
        private Image image;
        /**
         * Counts down from 16; most patterns use 16 minus this as their progress, from 0 to 16.
         */
        private int remainingSteps;//남은 단계수
        private int effect;
        private static final int EFFECT_WIPE_FROM_EDGE = 0;
        private static final int EFFECT_WIPE_FROM_CENTER = 1;
        private static final int EFFECT_WIPE_FROM_EDGE_VERT = 2;
        private static final int EFFECT_WIPE_FROM_CENTER_VERT = 3;
        private static final int EFFECT_WIPE_CROSS = 4;
        private static final int EFFECT_WIPE_CORNERS = 5;
        private static final int EFFECT_BLINDS = 6;
        private static final int EFFECT_TILEUP = 7;
        private static final int EFFECT_DIAGONAL_SWEEP = 8;
        private static final int EFFECT_SPLIT_EDGE = 9;
        private static final int EFFECT_SPLIT_HORIZ = 10;
        private static final int EFFECT_SPLIT_THIRDS_HORIZ = 11;
        private static final int EFFECT_RANDOM_TILES = 12;
        private static final int EFFECT_STRIPES_HORIZ = 13;
        private static final int EFFECT_STRIPES_VERT = 14;
        private static final int EFFECT_COUNT = 15;
        private Vector tiles;
        private Random random = new Random();
        
        /**
         * Returns 1 while an image is set, 0 when there is no image but steps remain, as after
         * randomizeEffect and before setImage, and 2 when there is no image and the counter is 0.
         */
        public final int getState()//현재 이펙트의 상태를 알아내는 메소드
        {
            if(image == null)
            {
                if(remainingSteps != 0)
                    return 0;
                else
                    return 2;
            } else
            {
                return 1;
            }
        }
        public final void paint(Graphics g)//배경 이펙트 적용 메소드
        {
            switch(effect)
            {
            case EFFECT_WIPE_FROM_EDGE:
                wipeHorizontalEdges(g);
                return;

            case EFFECT_WIPE_FROM_CENTER:
                wipeCenterHorizontal(g);
                return;
                
            case EFFECT_WIPE_FROM_EDGE_VERT:
                wipeVerticalEdges(g);
                return;

            case EFFECT_WIPE_FROM_CENTER_VERT:
                wipeCenterVertical(g);
                return;

            case EFFECT_WIPE_CROSS:
                wipeCross(g);
                return;
                
            case EFFECT_WIPE_CORNERS:
                wipeCorners(g);
                return;

            case EFFECT_BLINDS:
                blindsGrid(g);
                return;

            case EFFECT_TILEUP:
                tileCells(g);
                return;

            case EFFECT_DIAGONAL_SWEEP:
                diagonalSweep(g);
                return;

            case EFFECT_SPLIT_EDGE:
                wipeAllEdges(g);
                return;
                
            case EFFECT_SPLIT_HORIZ:
                splitHorizontalSlide(g);
                return;
                
            case EFFECT_SPLIT_THIRDS_HORIZ:
                splitThirdsSlide(g);
                return;

            case EFFECT_RANDOM_TILES:
                randomTiles(g);
                return;

            case EFFECT_STRIPES_HORIZ:
                stripesHorizontal(g);
                return;
                
            case EFFECT_STRIPES_VERT:
                stripesVertical(g);
                break;

            default:
                break;
            }
        }
        public final void randomizeEffect()//효과 만들기 메소드
        {
            // Masking the sign bit keeps the remainder in 0 to 14, one value for each pattern in
            // paint.
            effect = (random.nextInt() & 0x7fffffff) % EFFECT_COUNT;//임의의 효과 선택
            remainingSteps = 16;
        }
        public final void setImage(Image image)//효과를 적용할 화면이미지를 설정하는 메소드
        {
            this.image = image;
        }
        
        private void wipeHorizontalEdges(Graphics g)//가장자리 가로방향 제거
        {
            // Because + binds tighter than >>, this is (width * progress) >> 5: at width 240 and
            // remainingSteps 8, 1920 >> 5 = 60, so a 60-pixel strip shows on each side, and each
            // strip reaches half the width at the end.
            int i = image.getWidth() * (16 - remainingSteps) >> 4 + 1;
            g.setClip(0, 0, i, image.getHeight());
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setClip(image.getWidth() - i, 0, i, image.getHeight());
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            advanceStep();
        }

        private void wipeCenterHorizontal(Graphics g)//중앙 가로방향 제거
        {
            int i = image.getWidth() * (16 - remainingSteps) >> 4;
            g.setClip((image.getWidth() >> 1) - (i >> 1), 0, i, image.getHeight());
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            advanceStep();
        }
        
        private void wipeVerticalEdges(Graphics g)//가장자리 세로방향  제거
        {
            // The top and bottom bands each grow to half the height, dividing by 32, so they meet
            // in the middle.
            int i = image.getHeight() * (16 - remainingSteps) >> 5;
            g.setClip(0, 0, image.getWidth(), i);
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, image.getHeight() - i, image.getWidth(), i);
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            advanceStep();
        }
        
        private void wipeCenterVertical(Graphics g)// 중앙 세로방향 제거
        {
            int i = image.getHeight() * (16 - remainingSteps) >> 4;
            g.setClip(0, (image.getHeight() >> 1) - (i >> 1), image.getWidth(), i);
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            advanceStep();
        }
        
        private void wipeCross(Graphics g)//십자방향 제거
        {
            // One size taken from the width is used for both bands of the cross, so the horizontal
            // band grows at the width's rate.
            int i = image.getWidth() * (16 - remainingSteps) >> 4;
            g.setClip((image.getWidth() >> 1) - (i >> 1), 0, i, image.getHeight());
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, (image.getHeight() >> 1) - (i >> 1), image.getWidth(), i);
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            advanceStep();
        }
        private void wipeCorners(Graphics g)//가장자리 모퉁이 방향 제거
        {
            // Each corner rectangle grows to half the width and half the height, so together the
            // four cover the image at the last step.
            int i = image.getWidth() * (16 - remainingSteps) >> 5;
            int j = image.getHeight() * (16 - remainingSteps) >> 5;
            g.setClip(0, 0, i, j);
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, image.getHeight() - j, i, j);
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setClip(image.getWidth() - i, 0, i, j);
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setClip(image.getWidth() - i, image.getHeight() - j, i, j);
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            advanceStep();
        }
        
        private void stripesHorizontal(Graphics g)//가로 가장자리 줄 형식 방향 제거
        {
            // Eight stripes end at each eighth of the height and grow upward, and the shift by 7
            // lets each reach about an eighth at the end: at height 300, 300 * 16 >> 7 = 37.
            int i = image.getHeight() * (16 - remainingSteps) >> 7;
            for(int j = 1; j < 9; j++)
            {
                g.setClip(0, (image.getHeight() * j >> 3) - i, image.getWidth(), i);
                g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            advanceStep();
        }
        
        private void stripesVertical(Graphics g)// 세로 가장자리 줄 형식 방향 제거
        {
            int i = image.getWidth() * (16 - remainingSteps) >> 7;
            for(int j = 1; j < 9; j++)
            {
                g.setClip((image.getWidth() * j >> 3) - i, 0, i, image.getHeight());
                g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            advanceStep();
        }
        
        private void blindsGrid(Graphics g)//격자 형식 방향 제거
        {
            // Bands grow upward from each quarter line by up to half the height, while sixteen
            // columns widen leftward from the quarter lines of the width and shrink in height as
            // the counter falls, since k uses remainingSteps directly.
            int i = image.getWidth() * (16 - remainingSteps) >> 5;
            int j = image.getHeight() * (16 - remainingSteps) >> 5;
            int k = image.getHeight() * remainingSteps >> 5;
            for(int l = 1; l < 5; l++)
            {
                g.setClip(0, (image.getHeight() * l >> 2) - j, image.getWidth(), j);
                g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            for(int i1 = 0; i1 < 16; i1++)
            {
                g.setClip((image.getWidth() * ((i1 >> 2) + 1) >> 2) - i, (i1 & 3) * (image.getHeight() >> 2), i, k);
                g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            advanceStep();
        }
        
        private void tileCells(Graphics g)//타일화를 통한 제거
        {
            // A 4 by 4 grid in which each cell grows from its top-left corner to a quarter of the
            // width and height; k >> 2 picks the column and k & 3 the row.
            int i = image.getWidth() * (16 - remainingSteps) >> 6;
            int j = image.getHeight() * (16 - remainingSteps) >> 6;
            for(int k = 0; k < 16; k++)
            {
                g.setClip(image.getWidth() * (k >> 2) >> 2, image.getHeight() * (k & 3) >> 2, i, j);
                g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            advanceStep();
        }

        private void wipeAllEdges(Graphics g)//화면 네면 모두 동시에 제거
        {
            // The four edges grow inward by size >> 5 per step, and shifting before multiplying
            // drops the remainder: height 300 gives 9 * 16 = 144, not 150.
            g.setClip(0, 0, image.getWidth(), (image.getHeight() >> 5) * (16 - remainingSteps));
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, image.getHeight() - (image.getHeight() >> 5) * (16 - remainingSteps), image.getWidth(), (image.getHeight() >> 5) * (16 - remainingSteps));
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, (image.getWidth() >> 5) * (16 - remainingSteps), image.getHeight());
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setClip(image.getWidth() - (image.getWidth() >> 5) * (16 - remainingSteps), 0, (image.getWidth() >> 5) * (16 - remainingSteps), image.getHeight());
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            advanceStep();
        }

        private void diagonalSweep(Graphics g)//이미지를 대각선으로 제거
        {
            // The offset runs from +8 to -8 eighths of the height, so the diagonal of 1-pixel
            // columns, each an eighth tall at y = x + offset, moves up one eighth per step. At
            // height 300 and 16 steps left, the offset is 296 and only columns 0 to 3 fit above
            // the bottom.
            int i = (remainingSteps - 8) * (image.getHeight() >> 3);
            int j;

            if(remainingSteps >= 8)
            {
                for(j = 0; j <= image.getWidth() && j + i < image.getHeight(); j++)
                {
                    g.setClip(j, j + i, 1, image.getHeight() >> 3);
                    g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
                }

            } else
            {
                for(j = image.getWidth(); j >= 0 && j + i > -(image.getHeight() >> 3); j--)
                {
                    g.setClip(j, j + i, 1, image.getHeight() >> 3);
                    g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
                }

            }
            advanceStep();
        }
        
        private void splitHorizontalSlide(Graphics g)//이미지를 두조각 내서 가로방향 슬라이드 형태
        {
            // The top half enters from the right, with its left edge moving left by width / 16 per
            // step, and the bottom half, anchored by its right edge, enters from the left; both
            // reach x 0 at the end.
            g.setClip(0, 0, image.getWidth(), image.getHeight() >> 1);
            g.drawImage(image, image.getWidth() - ((16 - remainingSteps) * image.getWidth() >> 4), 0, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, image.getHeight() >> 1, image.getWidth(), image.getHeight() >> 1);
            g.drawImage(image, (16 - remainingSteps) * image.getWidth() >> 4, 0, Graphics.TOP | Graphics.RIGHT);
            advanceStep();
        }
        
        private void splitThirdsSlide(Graphics g)//이미지를 세조각 내서 가로방향 슬라이드 형태
        {
            g.setClip(0, 0, image.getWidth(), image.getHeight() / 3);
            g.drawImage(image, image.getWidth() - ((16 - remainingSteps) * image.getWidth() >> 4), 0, Graphics.TOP | Graphics.LEFT);
            // The middle band takes the height left after two rounded-down thirds, so every row is
            // covered; the outer thirds slide in from the right and the middle from the left.
            g.setClip(0, image.getHeight() / 3, image.getWidth(), image.getHeight() - (image.getHeight() / 3 << 1));
            g.drawImage(image, (16 - remainingSteps) * image.getWidth() >> 4, 0, Graphics.TOP | Graphics.RIGHT);
            g.setClip(0, image.getHeight() - image.getHeight() / 3, image.getWidth(), image.getHeight() / 3);
            g.drawImage(image, image.getWidth() - ((16 - remainingSteps) * image.getWidth() >> 4), 0, Graphics.TOP | Graphics.LEFT);
            advanceStep();
        }
        
        private void randomTiles(Graphics g)//타일 랜덤 제거
        {
            // Treats the image as a 16 by 16 grid and draws 16 distinct random cells per call; the
            // high four bits of a cell number give the column and the low four the row, so cell 37
            // is column 2, row 5.
            int i = image.getWidth() >> 4;
            int j = image.getHeight() >> 4;
            int ai[] = new int[16];
            if(tiles == null)
                GameUtil.shuffleRange(ai, 256);
            else
                GameUtil.shuffleFrom(ai, tiles);
            for(int k = 0; k < ai.length; k++)
            {
                g.setClip((ai[k] >> 4) * i, (ai[k] & 0xf) * j, i, j);
                g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            advanceStep();
        }
        
        private void advanceStep()//단계 줄이기
        {
            // Called at 0, it clears the image and the tile pool instead of counting down, and
            // getState then reports 2.
            if(remainingSteps > 0)//단계가 0보다 크면 
            {
                remainingSteps--;//단계를 줄여준다.
            } else
            {
                tiles = null;
                image = null;
            }
        }
}
