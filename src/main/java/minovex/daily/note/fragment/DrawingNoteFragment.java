/*
 * Edits a freehand drawing note. The pen and eraser buttons switch the CanvasView mode and stroke
 * width. The note body stores the picture as a Base64 string of the canvas bitmap bytes. init
 * decodes a non-empty body back onto the canvas, and saveNote encodes the canvas on a worker
 * thread, saves the note and reports the id.
 */
package minovex.daily.note.fragment;

import android.util.Base64;
import android.view.View;

import com.android.graphics.CanvasView;

import minovex.daily.note.editorinterface.ISave;
import minovex.daily.note.fragment.template.NoteFragment;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class DrawingNoteFragment extends NoteFragment {

    private CanvasView canvas;

    /**
     * 保存日记
     */
    @Override
    public void saveNote(ISave.SaveListener listener) {
        super.saveNote(listener);
        // Encoding and saving run off the UI thread, so listener.onSaved is also called on this
        // worker thread.
        new Thread() {
            @Override
            public void run() {
                note.setBody(Base64.encodeToString(canvas.getBitmapAsByteArray(), Base64.NO_WRAP));
                long id = note.save();
                // A new note has id -1 until it is first saved, and the returned id is then kept
                // on the note.
                if (note.id == -1) {
                    note.id = id;
                }
                listener.onSaved(id);
                this.interrupt();
            }
        }.start();
    }

    /**
     * 初始化控件
     */
    @Override
    public void init(View view) {
        canvas = (CanvasView) view.findViewById(R.id.canvas);
        view.findViewById(R.id.pen_tool).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvas.setMode(CanvasView.Mode.DRAW);
                // The pen draws 3 units wide; the eraser uses 40 so it clears broad areas.
                canvas.setPaintStrokeWidth(3);
            }
        });
        view.findViewById(R.id.eraser_tool).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvas.setMode(CanvasView.Mode.ERASER);
                canvas.setPaintStrokeWidth(40);
            }
        });
        // An empty body means nothing has been drawn yet, so decoding is skipped; NO_WRAP matches
        // the flag used when saving.
        if (!note.getBody().isEmpty()) {
            canvas.drawBitmap(Base64.decode(note.getBody(), Base64.NO_WRAP));
        }
    }



    @Override
    public boolean isContentChanged() {
        return false;
    }

    @Override
    public boolean isContentEmpty() {
        return false;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_drawing_note;
    }

    @Override
    public boolean isEmptyNote() {
        return false;
    }

    @Override
    public void setPaper() {

    }

}
