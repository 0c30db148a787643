/*
 * A recipe parsed from the site's JSON shape is written through RecipeDataSource and read back
 * with its notes, dates, tags and rating. It is then rewritten in place, given unparseable dates
 * and sent through Java object streams. The favorites row of KeyValueDataSource is written twice.
 * Every recipe read goes through read, which takes the first row of getAllRecipes, so the checks
 * rely on the table holding one recipe, r1.
 */
package com.gardazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardazo.app.data.KeyValueDataSource;
import com.gardazo.app.data.Note;
import com.gardazo.app.data.Recipe;
import com.gardazo.app.data.RecipeDataSource;
import com.gardazo.app.infrastructure.StringUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private static Recipe read(RecipeDataSource recipes) {
        return recipes.getAllRecipes().get(0);
    }

    @Test
    public void aRecipeAndItsNotesGoThroughJsonAndTheDatabaseAndBack() throws Exception {
        // Array fields are JSON text inside strings, and the title and tags are lower case so the
        // capitalisation on parse shows.
        String json = new JSONObject().put("recipe_id", "r1").put("dateAdded", "2016-02-01T09:15:00.000Z")
                .put("tags", "[\"low carb\"]").put("href", "http://example.com/r1").put("image", "")
                .put("title", "green bean salad").put("keywords", "[\"beans\"]").put("rating", 4)
                .put("notes", "[{\"id\":\"n1\",\"local_id\":\"l1\",\"name\":\"Tip\",\"note\":\"Blanch first.\",\"date\":\"2016-02-02T10:00:00.000Z\"}]")
                .put("directions", "[\"Blanch.\",\"Toss.\"]").put("ingredients", "[\"Beans\"]").toString();
        RecipeDataSource recipes = new RecipeDataSource(RuntimeEnvironment.getApplication());
        recipes.open();
        recipes.addRecipe(new Recipe(new JSONObject(json)));

        Recipe stored = read(recipes);
        // Title and tags come back capitalised word by word.
        assertEquals("Green Bean Salad", stored.getTitle());
        assertEquals(Collections.singletonList("Low Carb"), stored.getTags());
        assertEquals(Arrays.asList("Blanch.", "Toss."), stored.getDirections());
        assertEquals(4, stored.getRating());
        // Dates are compared as instants parsed with the same JavaScript UTC format.
        assertEquals(StringUtils.getJavascriptDateFormat().parse("2016-02-01T09:15:00.000Z"), stored.getDateAdded());
        Note note = stored.getNote("n1");
        assertEquals("l1", note.getLocalId());
        assertEquals("Blanch first.", note.getNote());
        assertEquals(StringUtils.getJavascriptDateFormat().parse("2016-02-02T10:00:00.000Z"), note.getDateAdded());

        // Adding a held recipe rewrites its row, whether changed here or read afresh from the site.
        stored.setRating(2);
        stored.removeTag("Low Carb");
        recipes.addRecipe(stored);
        assertEquals(2, read(recipes).getRating());
        assertTrue(read(recipes).getTags().isEmpty());
        // Still one row: rewriting r1 replaced its row rather than adding another.
        assertEquals(1, recipes.getAllRecipes().size());
        // A fresh parse of the same id with a new title replaces the row as well.
        recipes.addRecipe(new Recipe(new JSONObject(json.replace("green bean salad", "bean salad"))));
        assertEquals("Bean Salad", read(recipes).getTitle());

        // Dates that don't parse are the epoch, for the recipe and its notes, and are stored so.
        Recipe badDate = new Recipe(new JSONObject(json.replace("2016-02-0", "yesterday")));
        assertEquals(new Date(0), badDate.getDateAdded());
        recipes.addRecipe(badDate);
        // The note's epoch date also survives the write and the read.
        assertEquals(new Date(0), read(recipes).getNote("n1").getDateAdded());
        recipes.close();

        // A recipe with notes and a pending change goes through serialization, as Serializable says.
        stored.setRating(3);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(stored);
        Recipe copy = (Recipe) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Blanch first.", copy.getNote("n1").getNote());
        assertEquals(3, copy.getRating());
    }

    @Test
    public void theFavoritesRowIsWrittenOnceAndReplaced() {
        KeyValueDataSource keyValues = new KeyValueDataSource(RuntimeEnvironment.getApplication());
        keyValues.open();
        // A fresh database has no favorites row and reads as an empty list.
        assertTrue(keyValues.getFavorites().isEmpty());
        keyValues.setFavorites(new ArrayList<>(Arrays.asList("r1", "r2")));
        assertEquals(Arrays.asList("r1", "r2"), keyValues.getFavorites());
        // The second write replaces the whole list rather than adding r3 to it.
        keyValues.setFavorites(new ArrayList<>(Collections.singletonList("r3")));
        assertEquals(Collections.singletonList("r3"), keyValues.getFavorites());
        keyValues.close();
    }
}
