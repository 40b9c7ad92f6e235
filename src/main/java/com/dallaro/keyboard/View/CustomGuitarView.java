/*
 * Shows a guitar image centred over a stretched background, plays a rotating pluck sample when the
 * view is touched, and lets the user resize the guitar by dragging one of its corners.
 * onTouchEvent updates shared state (pluckActive, bodyGrabbed, invertedDrag, scaledGuitar,
 * layoutPending) and calls invalidate, and onDraw reads that state to recentre the guitar, draw
 * the pin at the touch point and draw either corner handles or a dashed outline. The first onDraw
 * also scales both bitmaps to the canvas, because the view size is only known then. The chosen
 * sample index persists between touches in a private file kept by readFile and writeFile.
 */
package com.dallaro.keyboard.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dallaro.keyboard.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CustomGuitarView extends View {

    private MediaPlayer pluckPlayer;
    private MediaPlayer fadePlayer;
    /**
     * Flips to true after the first onDraw has scaled the bitmaps to the canvas, so that scaling
     * runs once.
     */
    public boolean resized = false;
    float boundLeft;
    float boundTop;
    float boundRight;
    float boundBottom;
    /**
     * Height divided by width of the guitar image, computed lazily in onDraw; 0 means not yet
     * computed.
     */
    float bitmapRatio = 0f;
    Bitmap guitarBitmap;
    Bitmap backgroundBitmap;
    Bitmap scaledGuitar ;
    Bitmap scaledBackground ;
    Bitmap pinBitmap ;
    Paint highlightPaint;
    Paint backgroundPaint;
    Paint linePaint;
    Float touchX;
    Float touchY;
    Boolean pluckActive = false;
    /**
     * When true, the next onDraw recomputes the four bounds so the current scaledGuitar is centred
     * in the view.
     */
    boolean layoutPending = true;
    double dragDistance = 0;
    /**
     * Multiplied by 80 to shift the pin horizontally from the touch point.
     */
    double pinIndex;
    Boolean bodyGrabbed = false;
    /**
     * True when the grabbed corner is on the top edge, which reverses how drag position maps to
     * the new height.
     */
    boolean invertedDrag = false;
    /**
     * Length in pixels of each corner handle stroke and half the side of the square that counts as
     * a corner hit.
     */
    int handleSize = 20;
    Context context;

    public CustomGuitarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Keeps the guitar off to the left until onDraw computes real bounds; the other bounds
        // stay 0 until then.
        this.boundLeft = -100;

        this.context = context;
        this.guitarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_guitar_main);
        this.backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.violin_bg);

        this.pinBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pin);

        // Copies of the unscaled images let the first onDraw compute bitmapRatio and bounds before
        // the one-time resize replaces them.
        scaledGuitar = Bitmap.createBitmap(guitarBitmap);
        scaledBackground = Bitmap.createBitmap(backgroundBitmap);

        highlightPaint = new Paint();
        highlightPaint.setColor(getResources().getColor(R.color.highlight));

        backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(R.color.background));

        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.subtle));
    }

    /**
     * Draws 5 px dashes every 10 px, stepping along y when the line is vertical and along x
     * otherwise; the loops expect start below end, so callers pass coordinates left-to-right and
     * top-to-bottom.
     */
    private void drawDashedLine(Canvas canvas, float startX, float startY, float endX, float endY, Paint paint){
        float dashLength = 5;

        if(startX - endX == 0){
            for(float i = startY; i < endY; i = i + 10){
                canvas.drawLine(startX, i, endX, i + dashLength, linePaint);
            }
        }else {
            for(float i = startX; i < endX; i = i + 10){
                canvas.drawLine(i, startY, i + dashLength, endY, linePaint);
            }
        }
    }

    /**
     * Returns the file contents with "0" prepended, or "0" when the file is missing or cannot be
     * read, so the caller can parse it as a number; a file holding "2" yields "02", which parses
     * as 2.
     */
    public String readFile(String fileName){
        try {
            FileInputStream fin = context.openFileInput(fileName);
            // This sizes the buffer from available(), so only the last chunk read ends up in
            // text.
            byte[] contents = new byte[fin.available()];
            String text = "0";
            while (fin.read(contents) != -1) {
                text = new String(contents);
            }
            fin.close();
            text = "0" + text;
            return text;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "0";
        } catch (IOException e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * MODE_PRIVATE replaces the previous contents; failures are only printed.
     */
    public void writeFile(String data, String fileName){
        try {
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(data.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(bitmapRatio == 0f){
            // For a 400 by 800 image this gives 800/400 = 2, later used to derive width from a
            // chosen height.
            bitmapRatio = (float) scaledGuitar.getHeight() / scaledGuitar.getWidth();
            Log.i("bitmapRatio", scaledGuitar.getHeight() + "/" + scaledGuitar.getWidth() + "=" + bitmapRatio);
        }

        //Determine sizing and position; must happen after getWidth and getHeight available (i.e. when onDraw is being called)
        if (layoutPending){
            layoutPending = false;
            // Integer division centres the guitar; a 1081 px wide view and a 500 px guitar give
            // (1081 - 500) / 2 = 290.
            this.boundLeft = (this.getMeasuredWidth() - scaledGuitar.getWidth()) / 2;
            this.boundTop = (this.getMeasuredHeight() - scaledGuitar.getHeight()) / 2;
            this.boundRight = this.boundLeft + scaledGuitar.getWidth();
            this.boundBottom = this.boundTop + scaledGuitar.getHeight();
        }

        Log.i("violin", "vX1 = " + this.boundLeft + "  - vY1 = " + this.boundTop );

        //Draw background
        canvas.drawBitmap(scaledBackground, 0, 0, backgroundPaint);
        //Draw guitar body
        canvas.drawBitmap(scaledGuitar, this.boundLeft, this.boundTop, backgroundPaint);

        //Draw pin if plucking
        if (pluckActive){
            // Centres the pin image on the touch point, then offsets it by pinIndex * 80 px.
            canvas.drawBitmap(pinBitmap, (float) (touchX + pinIndex * 80 - pinBitmap.getWidth() / 2), touchY - pinBitmap.getHeight() / 2, backgroundPaint);
        }
        // While resizing, a dashed rectangle outlines the guitar; otherwise L-shaped handles mark
        // the four corners that can be grabbed.
        if (bodyGrabbed){
            //Draw boundary around body
            drawDashedLine(canvas, this.boundLeft, this.boundTop, this.boundRight, this.boundTop, linePaint);
            drawDashedLine(canvas, this.boundLeft, this.boundTop, this.boundLeft, this.boundBottom, linePaint);
            drawDashedLine(canvas, this.boundLeft, this.boundBottom, this.boundRight, this.boundBottom, linePaint);
            drawDashedLine(canvas, this.boundRight, this.boundTop, this.boundRight, this.boundBottom, linePaint);
        }else{
            //Draw grab handles on body
            canvas.drawLine(this.boundLeft, this.boundTop, this.boundLeft + handleSize, this.boundTop, linePaint);
            canvas.drawLine(this.boundLeft, this.boundTop, this.boundLeft, this.boundTop + handleSize, linePaint);
            canvas.drawLine(this.boundLeft, this.boundBottom, this.boundLeft + handleSize, this.boundBottom, linePaint);
            canvas.drawLine(this.boundLeft, this.boundBottom, this.boundLeft, this.boundBottom - handleSize, linePaint);
            canvas.drawLine(this.boundRight, this.boundTop, this.boundRight - handleSize, this.boundTop, linePaint);
            canvas.drawLine(this.boundRight, this.boundTop, this.boundRight, this.boundTop + handleSize, linePaint);
            canvas.drawLine(this.boundRight, this.boundBottom, this.boundRight - handleSize, this.boundBottom, linePaint);
            canvas.drawLine(this.boundRight, this.boundBottom, this.boundRight, this.boundBottom - handleSize, linePaint);
        }
        //runs once - used to resize the bitmaps
        if(!resized){
            resized = true;
            int width = guitarBitmap.getWidth();
            int height = guitarBitmap.getHeight();
            int newWidth;
            // The target height is the canvas height, clamped to at least 10 px and at most the
            // view's measured height.
            int newHeight = canvas.getHeight();
            if(newHeight < 10)
                newHeight = 10;

            if(newHeight > this.getMeasuredHeight())
                newHeight = this.getMeasuredHeight();


            // Width follows from the ratio so the aspect is kept; height 1000 with ratio 2 gives
            // width 500.
            newWidth = (int) (newHeight / bitmapRatio);
            Log.i("viold resize", "width = "+newWidth+" - ratio = " + bitmapRatio);

            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;

            // create a matrix for the manipulation
            Matrix matrix = new Matrix();
            // resize the bit map
            matrix.postScale(scaleWidth, scaleHeight);

            // recreate the new Bitmap
            scaledGuitar = Bitmap.createBitmap(guitarBitmap, 0, 0, guitarBitmap.getWidth(), guitarBitmap.getHeight(), matrix, true);



            int bitmapWidth = backgroundBitmap.getWidth();
            int bitmapHeight = backgroundBitmap.getHeight();
            // The background is stretched independently in x and y to fill the whole canvas, so
            // its aspect can change.
            float scaleX = (float) canvas.getWidth() / bitmapWidth;
            float scaleY = (float) canvas.getHeight() / bitmapHeight;

            Matrix backgroundMatrix = new Matrix();
            backgroundMatrix.postScale(scaleX, scaleY);
            try {
                scaledBackground = Bitmap.createBitmap(backgroundBitmap, 0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), backgroundMatrix, false);
            } catch (Exception e) {
                    e.printStackTrace();
            }

            //Determine sizing and position; must happen after getWidth and getHeight available (i.e. when onDraw is being called)
                layoutPending = true;
                this.boundLeft = (this.getMeasuredWidth() - scaledGuitar.getWidth()) / 2;
                this.boundTop = (this.getMeasuredHeight() - scaledGuitar.getHeight()) / 2;
                this.boundRight = this.boundLeft + scaledGuitar.getWidth();
                this.boundBottom = this.boundTop + scaledGuitar.getHeight();
                // Clears this frame to white and redraws background and guitar at the new scale
                // over what was drawn earlier in this pass.
                canvas.drawColor(Color.WHITE);
                //Draw background
                canvas.drawBitmap(scaledBackground, 0, 0, backgroundPaint);
                //Draw guitar body
                canvas.drawBitmap(scaledGuitar, this.boundLeft, this.boundTop, backgroundPaint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        touchX = event.getX();
        touchY = event.getY();

        // A non-zero action index means a secondary finger went down or up, which starts a
        // self-releasing fade-out sound.
        if (event.getActionIndex() > 0){
            fadePlayer = MediaPlayer.create(getContext(), R.raw.fadeout);
            fadePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            fadePlayer.start();
        }

        // Lifting the last finger fades out, then either ends a resize or ends the pluck and
        // releases its player.
        if (action == MotionEvent.ACTION_UP){
            fadePlayer = MediaPlayer.create(getContext(), R.raw.fadeout);
            fadePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            fadePlayer.start();
            if (bodyGrabbed) {
                bodyGrabbed = false;
            } else {
                pluckActive = false;
                if (pluckPlayer != null) {
                    pluckPlayer.release();
                }
            }
        }else if (action == MotionEvent.ACTION_MOVE){
            // Dragging a grabbed corner resizes the guitar symmetrically about the view's vertical
            // centre, so it stays centred.
            if (bodyGrabbed){
                int width = guitarBitmap.getWidth();
                int height = guitarBitmap.getHeight();
                int newWidth;
                int newHeight;

                if (invertedDrag){
                    // For a top corner the height is H - 2 * touchY; with H 1000 and touchY 200
                    // the new height is 600.
                    newHeight = (int) (getMeasuredHeight() - touchY*2);
                }else{
                    // For a bottom corner this reduces to 2 * touchY - H; with H 1000 and touchY
                    // 800 the new height is 600.
                    newHeight = (int) (getMeasuredHeight() - ((getMeasuredHeight() - touchY) * 2));
                }

                // Clamped to the range 10 px to the view height before deriving width from
                // bitmapRatio.
                if(newHeight < 10)
                    newHeight = 10;

                if(newHeight > this.getMeasuredHeight())
                    newHeight = this.getMeasuredHeight();

                newWidth = (int) (newHeight / bitmapRatio);
                Log.i("viold resize", "width = "+newWidth+" - ratio = " + bitmapRatio);

                float scaleWidth = ((float) newWidth) / width;
                float scaleHeight = ((float) newHeight) / height;

                // create a matrix for the manipulation
                Matrix matrix = new Matrix();
                // resize the bit map
                matrix.postScale(scaleWidth, scaleHeight);

                // recreate the new Bitmap
                scaledGuitar = Bitmap.createBitmap(guitarBitmap, 0, 0, guitarBitmap.getWidth(), guitarBitmap.getHeight(), matrix, true);

                //Determine sizing and position; must happen after getWidth and getHeight available (i.e. when onDraw is being called)
                layoutPending = true;
            } else {
                // Counts move events while plucking rather than measuring distance.
                dragDistance = dragDistance + 1;
            }
        }else if(action == MotionEvent.ACTION_DOWN){
            // A touch near a corner of the guitar grabs the body for resizing; anything else plucks
            if (!(((touchX > (boundLeft - handleSize) && touchX < (boundLeft + handleSize)) || (touchX > (boundRight - handleSize) && touchX < (boundRight + handleSize))) && ((touchY > (boundTop - handleSize) && touchY < (boundTop + handleSize)) || (touchY > (boundBottom - handleSize) && touchY < (boundBottom + handleSize))))){
                pluckActive = true;

                // The stored index is advanced on every pluck; a file holding "2" gives 3 and
                // plays guitar4, and the next pluck reads "03", gets 4, which exceeds 3, so it
                // resets to 0, stores "0" and plays guitar1.
                int soundIndex = Integer.valueOf(readFile("soundx")) + 1;
                writeFile(soundIndex + "", "soundx");
                if(soundIndex > 3)
                {
                    soundIndex = 0;
                    writeFile("0", "soundx");
                }

                if(soundIndex == 0)
                {
                    pluckPlayer = MediaPlayer.create(getContext(), R.raw.guitar1);
                }
                if(soundIndex == 1)
                {
                    pluckPlayer = MediaPlayer.create(getContext(), R.raw.guitar2);
                }
                if(soundIndex == 2)
                {
                    pluckPlayer = MediaPlayer.create(getContext(), R.raw.guitar3);
                }
                if(soundIndex == 3)
                {
                    pluckPlayer = MediaPlayer.create(getContext(), R.raw.guitar4);
                }
                if(soundIndex == 4)
                {
                    pluckPlayer = MediaPlayer.create(getContext(), R.raw.guitar5);
                }
                if(soundIndex == 5)
                {
                    pluckPlayer = MediaPlayer.create(getContext(), R.raw.guitar6);
                }
                if(soundIndex == 6)
                {
                    pluckPlayer = MediaPlayer.create(getContext(), R.raw.guitar7);
                }
                if(soundIndex == 7)
                {
                    pluckPlayer = MediaPlayer.create(getContext(), R.raw.guitar8);
                }
                if(soundIndex == 8)
                {
                    pluckPlayer = MediaPlayer.create(getContext(), R.raw.guitar9);
                }
                // MediaPlayer.create returns null when the resource cannot be prepared, so
                // playback is skipped then; the player releases itself when done.
                if(pluckPlayer != null)
                {
                    pluckPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    pluckPlayer.start();
                }
            }else{
                bodyGrabbed = true;
                // A grab near the top edge selects the inverted height formula for the following
                // moves.
                if (touchY > (boundTop - handleSize) && touchY < (boundTop + handleSize)){
                    invertedDrag = true;
                }else{
                    invertedDrag = false;
                }
            }
        }

        // Redrawing shows the new pin, size or handles; returning true keeps this view receiving
        // the rest of the gesture.
        invalidate();
        return true;
    }
}
