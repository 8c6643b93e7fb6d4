/*
 * Saves one text note through Note.save and reads it back both by id and through Note.getAll,
 * checking that the returned id is positive and that the title and body come back unchanged.
 */
package minovex.daily.note.db;

import org.junit.Test;

import java.util.ArrayList;

import minovex.daily.note.AppTestBase;
import minovex.daily.note.model.Note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NoteDatabaseTest extends AppTestBase {

    @Test
    public void savedNoteIsFoundAgain() {
        Note note = new Note();
        note.parentId = -1;
        note.type = 1;
        note.setTitle("Groceries");
        note.setBody("milk, eggs");
        long id = note.save();

        assertTrue(id > 0);
        Note found = Note.find(id);
        assertEquals("Groceries", found.getTitle());
        assertEquals("milk, eggs", found.getBody());
        ArrayList<Note> all = Note.getAll();
        assertEquals(1, all.size());
        assertEquals(id, all.get(0).id);
    }
}
