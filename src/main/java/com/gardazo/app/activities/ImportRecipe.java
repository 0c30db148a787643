/*
 * Imports a shared web page as a recipe. The URL is loaded into a WebView while the stored user is
 * signed in and scrape data (a list of selector queries for the page) is fetched at the same time.
 * Once both the first page load and the scrape data are in, a state machine injects JavaScript for
 * each step in turn: ingredients, directions, title, image. The page reports back through the
 * "Android" interface, which either advances the step or, on failure, restarts with the next
 * query. When every step succeeds, a preview lets the user add tags and save the recipe through a
 * web service.
 */
package com.gardazo.app.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.gardazo.app.R;
import com.gardazo.app.data.User;
import com.gardazo.app.infrastructure.StringUtils;
import com.gardazo.app.services.AddRecipeWebservice;
import com.gardazo.app.services.GetScrapeDataWebService;
import com.gardazo.app.services.ScrapeQuery;
import com.gardazo.app.services.ScrapeQueryResult;
import com.gardazo.app.services.UserLoginWebservice;
import com.gardazo.app.services.WebServiceUtilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ImportRecipe extends BaseActivity {
    private static final String TAG = "ImportRecipe";
    /**
     * STATE_ERROR is never passed to the state machine; sendData turns it into nextQuery. The
     * other states run in numeric order, from ingredients (1) to complete (5), each reached only
     * when the previous step returned data.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_GET_INGREDIENTS = 1;
    private static final int STATE_GET_DIRECTIONS = 2;
    private static final int STATE_GET_RECIPE_NAME = 3;
    private static final int STATE_GET_IMAGE = 4;
    private static final int STATE_COMPLETE = 5;
    /**
     * Sent with every saved recipe to the add-recipe service as its scrape type.
     */
    private static final int SCRAPE_TYPE_AUTOMATIC = 0;

    /**
     * Counts readiness events from the page load and the scrape data. Extraction starts when it
     * reaches exactly 2, so later page loads that raise it further don't restart it.
     */
    private int mLoadCount;
    private WebView mWebView;
    /**
     * Null until the scrape-data callback stores a result. The page-load callback tests it to
     * decide whether to count a load, and every step after the start reads the current query from
     * it.
     */
    private ScrapeQueryResult mScrapeQuery;
    /**
     * Index of the scrape query being tried; each failed step moves it on by one and the whole
     * extraction restarts from ingredients.
     */
    private int mCurrentQuery;
    private String mUrl;
    private ArrayList<String> mDirections;
    private ArrayList<String> mIngredients;
    private String mRecipeName;
    /**
     * Starts empty rather than null so the preview can test its length when the page gave no
     * image.
     */
    private String mImageUrl;

    public ImportRecipe() {
        mLoadCount = 0;
        mCurrentQuery = 0;
        mImageUrl = "";
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Only a fresh launch from a share intent imports. A recreated activity (non-null saved
        // state) goes to the else branch and finishes, since none of the import progress is saved.
        if (savedInstanceState == null && intent != null && intent.getAction() != null
                && intent.getAction().equals(android.content.Intent.ACTION_SEND)) {
            Log.d(TAG, "intent.getAction().equals(Intent.ACTION_SEND)");

            // The URL comes from the intent data if present, otherwise from the shared text extra,
            // which is where a plain text share puts it.
            mUrl = intent.getDataString();
            if(mUrl == null) {
                mUrl = intent.getStringExtra(Intent.EXTRA_TEXT);
            }

            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName("Import Recipe")
                    .putContentType("Initial")
                    .putContentId(mUrl)
                    .putCustomAttribute("URL", mUrl));

            Log.d(TAG, "Url: " + mUrl);
            // Signing in needs a stored email and password. Without them the user is sent to the
            // login screen with the same share action and URL so the import can start again from
            // there.
            if(!application.getAuth().getUser().hasEmailAndPassword()) {
                showAlert(R.string.import_recipe_activity_login_first_title, R.string.import_recipe_activity_login_first_message,
                        new AlertDialogOkDelegate() {
                            @Override
                            public void dialogOkPressed() {
                                Intent loginIntent = new Intent(ImportRecipe.this, LoginActivity.class);
                                loginIntent.setAction(android.content.Intent.ACTION_SEND);
                                loginIntent.setData(Uri.parse(mUrl));
                                startActivity(loginIntent);

                                Answers.getInstance().logContentView(new ContentViewEvent()
                                        .putContentName("Import Recipe")
                                        .putContentType("User Never Logged In"));

                                finish();
                            }
                        });
                // Nothing is loaded or signed in behind the alert; the import starts again after
                // signing in.
                return;
            }

            setContentView(R.layout.activity_import_recipe);

            mWebView = (WebView) findViewById(R.id.activity_import_webView);
            // JavaScript is required because every extraction step runs an injected script that
            // reports back through the Android interface added below.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.addJavascriptInterface(new WebViewInterface(), "Android");
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.d(TAG, "Loaded url for webView");
                    // Only the first load counts until the scrape data is in, so a reload or a
                    // redirect neither starts the import without it nor counts past the start.
                    if (mLoadCount == 0 || mScrapeQuery != null) {
                        importRecipe();
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    // Errors for sub-resources such as images or scripts are ignored; only a
                    // failure of the shared page itself aborts the import.
                    if(failingUrl.equals(mUrl)) {
                        Log.w(TAG, "Error getting web page (" + errorCode + "): " + description);

                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName("Import Recipe")
                                .putContentType("Web Page Error")
                                .putCustomAttribute("ErrorCode", errorCode)
                                .putCustomAttribute("ErrorMessage", description));

                        showAlert(R.string.import_recipe_failed_title, R.string.import_recipe_activity_error_message,
                                new AlertDialogOkDelegate() {
                                    @Override
                                    public void dialogOkPressed() {
                                        finish();
                                    }
                                });
                    }
                }

                @TargetApi(android.os.Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError err) {
                    // Redirect to deprecated method, so you can use it in all SDK versions
                    onReceivedError(view, err.getErrorCode(), err.getDescription().toString(), req.getUrl().toString());
                }
            });

            // The page load and the login below run at the same time; importRecipe waits for both
            // before extracting.
            mWebView.loadUrl(mUrl);

            ///
            /// Login to the site
            ///
            User user = application.getAuth().getUser();
            // The stored credentials are sent again to start a server session before scrape data
            // is requested.
            UserLoginWebservice loginService = new UserLoginWebservice(user.getEmail(),
                    user.getPassword(), new UserLoginWebservice.LoginTaskComplete() {
                @Override
                public void cancelLogin() {
                    Log.e(TAG, "Somehow, login got cancelled");
                    finish();
                }

                @Override
                public void finishLogin(boolean success, boolean serviceError) {
                    if (!success) {
                        showAlert(R.string.sign_in_error,
                                serviceError ? R.string.sign_in_server_error : R.string.sign_in_wrong_password,
                                new AlertDialogOkDelegate() {
                                    @Override
                                    public void dialogOkPressed() {
                                        finish();
                                    }
                                });
                        return;
                    }
                    Log.d(TAG, "logged in, getting recipe");
                    ///
                    /// get the recipe from the website
                    ///
                    GetScrapeDataWebService getScrapeDataService = new GetScrapeDataWebService(mUrl,
                            new GetScrapeDataWebService.GetScrapeDataComplete() {
                                @Override
                                public void getScrapeDataComplete(boolean success, ScrapeQueryResult result) {
                                    Log.d(TAG, "Got Scrape Data complete");

                                    // If the server already has a recipe for this URL the import
                                    // stops here and mScrapeQuery stays null, so no extraction
                                    // ever starts.
                                    if(result.alreadyHasRecipe()) {
                                        showAlert(R.string.import_recipe_recipe_exists_title,
                                                R.string.import_recipe_recipe_exists_message,
                                                new AlertDialogOkDelegate() {
                                                    @Override
                                                    public void dialogOkPressed() {
                                                        finish();
                                                    }
                                                });
                                    } else {
                                        // Setting mScrapeQuery before counting matters: if the
                                        // page finishes later, onPageFinished sees it non-null and
                                        // supplies the second count.
                                        mScrapeQuery = result;
                                        importRecipe();
                                    }
                                }
                            });
                    getScrapeDataService.execute();
                }
            });

            loginService.execute();
        } else {
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName("Import Recipe")
                    .putContentType("Failed")
                    .putCustomAttribute("IntentAction", intent != null ? intent.getAction() : "No Intent"));

            Log.e(TAG, "In import activity without activity");
            finish();
        }
    }

    /**
     * Page JavaScript calls these methods on a WebView thread, not the UI thread. Each one
     * therefore posts its follow-up work to the main looper before touching views or the WebView.
     */
    private class WebViewInterface {
        @JavascriptInterface
        public void onError(String error) {
            Log.e(TAG, "WebView Error: " + error);

            // The 1 ms delay only queues nextQuery onto the main thread.
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            mainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextQuery();
                }
            }, 1);
        }

        /**
         * Receives the result of one step: name tells which step and value carries its data.
         * Non-empty data advances to the next state. Empty or unknown data leaves STATE_ERROR,
         * which moves on to the next scrape query.
         */
        @JavascriptInterface
        public void sendData(String name, String value) {
            int newState = STATE_ERROR;

            switch (name) {
                case "ingredients":
                    if(value.length() > 0) {
                        // The script sends a JSON array of arrays, one inner array per matching
                        // zone. The outer list gives blocks, and each block is split again and
                        // appended in order; e.g. [["1 cup flour","2 eggs"],["salt"]] yields three
                        // ingredients.
                        List<String> ingredientBlocks = WebServiceUtilities.getArrayOfString(value);
                        // A fresh list per attempt means a retry with the next query replaces an
                        // earlier result rather than adding to it.
                        mIngredients = new ArrayList<String>();

                        for(String ingredientBlock : ingredientBlocks) {
                            mIngredients.addAll(WebServiceUtilities.getArrayOfString(ingredientBlock));
                        }

                        if(mIngredients.size() > 0) {
                            newState = STATE_GET_DIRECTIONS;
                        } else {
                            Log.d(TAG, "No ingredients found in blocks");
                        }
                    } else {
                        Log.d(TAG, "No ingredients returned for query");
                    }
                    break;
                case "directions":
                    if(value.length() > 0) {
                        List<String> directionBlocks = WebServiceUtilities.getArrayOfString(value);
                        mDirections = new ArrayList<String>();

                        for(String directionBlock : directionBlocks) {
                            mDirections.addAll(WebServiceUtilities.getArrayOfString(directionBlock));
                        }

                        if(mDirections.size() > 0) {
                            newState = STATE_GET_RECIPE_NAME;
                        } else {
                            Log.d(TAG, "No directions found in blocks");
                        }
                    } else {
                        Log.d(TAG, "No directions returned for query");
                    }
                    break;
                case "title":
                    if(value.length() > 0) {
                        mRecipeName = value;
                        newState = STATE_GET_IMAGE;
                    } else {
                        Log.d(TAG, "No title returned for query");
                    }
                    break;
                case "image":
                    if(value.length() > 0) {
                        mImageUrl = value;
                    }
                    // The image is optional: an empty value still completes, leaving mImageUrl as
                    // it was.
                    newState = STATE_COMPLETE;
                    break;
                default:
                    Log.e(TAG, "Unknown sendData: " + name + ", value: " + value);
            }

            // Copied into a final local so the anonymous Runnable can read it.
            final int newState2 = newState;
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            mainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(newState2 == STATE_ERROR) {
                        nextQuery();
                    } else if(newState2 == STATE_COMPLETE) {
                        previewRecipe();
                    } else {
                        importRecipeStateMachine(newState2);
                    }
                }
            }, 1);
        }
    }

    /**
     * Wraps the lines in an immediately invoked function with try/catch. Its variables stay out of
     * the page's globals, and any script error, such as reading text from a selector that matched
     * nothing, reaches onError and moves on to the next query.
     */
    private void callJavaScript(List<String> javascriptLines) {
        StringBuilder sb = new StringBuilder();
        sb.append("(function() {")
            .append("\n")
            .append("     try{").append("\n");

        for(String jsLine : javascriptLines) {
            sb.append(jsLine)
                    .append("\n");
        }

        sb.append("     } catch(error){Android.onError(error.message);}")
                .append("\n")
                .append("})();")
                .append("\n");

        // API 19 and above use evaluateJavascript; older versions run the same code as a
        // javascript: URL.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            mWebView.evaluateJavascript(sb.toString(), null);
        } else {
            mWebView.loadUrl("javascript:" + sb.toString());
        }
    }

    /**
     * Called once by the first page load and once by the scrape-data callback, in either order.
     * The second call, with mLoadCount at 2, starts extraction with the current query.
     */
    private void importRecipe() {
        synchronized (ImportRecipe.class) {
            mLoadCount++;
        }

        Log.d(TAG, "Import recipe, loadCount: " + String.valueOf(mLoadCount));
        // Tested for equality rather than at least 2 so that extra page loads after the start
        // (counts 3, 4 and so on) don't restart extraction.
        if(mLoadCount == 2) {
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName("Import Recipe")
                    .putContentType("Started Import"));
            importRecipeStateMachine(STATE_GET_INGREDIENTS);
        }
    }

    private void nextQuery() {
        // Example: with 3 queries, a failure on query 2 makes mCurrentQuery 3, which is not below
        // querySize, so the failure alert is shown. Otherwise the next query starts over from
        // ingredients.
        mCurrentQuery++;
        Log.d(TAG, "Error getting recipe, next recipe count " + String.valueOf(mCurrentQuery)
                + " of " + String.valueOf(mScrapeQuery.querySize()));
        if(mCurrentQuery >= mScrapeQuery.querySize()) {
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName("Import Recipe")
                    .putContentType("Failed Import")
                    .putCustomAttribute("QueryCount", mScrapeQuery.querySize()));

            showAlert(R.string.import_recipe_failed_title, R.string.import_recipe_failed_message, new AlertDialogOkDelegate() {
                @Override
                public void dialogOkPressed() {
                    finish();
                }
            });
        } else {
            importRecipeStateMachine(STATE_GET_INGREDIENTS);
        }
    }

    /**
     * Builds and injects the script for one step, using the current query's selectors. Each script
     * ends with Android.sendData, whose handler calls back here with the next state, so the steps
     * chain asynchronously through the page.
     */
    private void importRecipeStateMachine(int state) {
        Log.d(TAG, "importRecipeStateMachine, state: " + String.valueOf(state));

        ArrayList<String> javascript = new ArrayList<String>();
        ScrapeQuery query = mScrapeQuery.getQuery(mCurrentQuery);

        if(state == STATE_GET_INGREDIENTS) {
            // Selectors are placed inside single-quoted JavaScript string literals, so a selector
            // must not itself contain an unescaped single quote.
            javascript.add("var ingredientZones = document.querySelectorAll('" + query.getIngredientZones() + "');");
            javascript.add("var lists = [];");
            javascript.add("var lastLine = '';");
            javascript.add("var list, tmpList, text, i, i2;");
            javascript.add("for (i = 0; i < ingredientZones.length; i++) {");
            javascript.add("    tmpList = [];");
            javascript.add("    list = ingredientZones[i].querySelectorAll('" + query.getIngredientList() + "');");
            javascript.add("    for (i2 = 0; i2 < list.length; i2++) {");
            // Trims the text and collapses each run of two or more whitespace characters into one
            // space; e.g. '  1  cup\n flour ' becomes '1 cup flour'.
            javascript.add("        text = list[i2].textContent.trim().replace(/\\s\\s+/g,' ');");
            // Empty lines and a line equal to the one just kept are dropped. lastLine carries
            // across zones, so a repeat at the start of the next zone is dropped too.
            javascript.add("        if (text.length > 0 && text != lastLine) {");
            javascript.add("            tmpList.push(text);");
            javascript.add("            lastLine = text;");
            javascript.add("        }");
            javascript.add("    }");
            // Zones with no kept lines are left out. If nothing matched, the page sends an empty
            // array, which the size check in sendData turns into STATE_ERROR.
            javascript.add("    if (tmpList.length > 0) {");
            javascript.add("        lists.push(tmpList);");
            javascript.add("    }");
            javascript.add("}");
            javascript.add("Android.sendData('ingredients', JSON.stringify(lists));");
        } else if(state == STATE_GET_DIRECTIONS) {
            javascript.add("var directionZones = document.querySelectorAll('" + query.getDirectionZones() + "');");
            javascript.add("var lists = [];");
            javascript.add("var lastLine = '';");
            javascript.add("var list, tmpList, text, i, i2;");
            javascript.add("for (i = 0; i < directionZones.length; i++) {");
            javascript.add("    tmpList = [];");
            javascript.add("    list = directionZones[i].querySelectorAll('" + query.getDirectionList() + "');");
            javascript.add("    for (i2 = 0; i2 < list.length; i2++) {");
            javascript.add("        text = list[i2].textContent.trim().replace(/\\s\\s+/g,' ');");
            javascript.add("        if (text.length > 0 && text != lastLine) {");
            javascript.add("            tmpList.push(text);");
            javascript.add("            lastLine = text;");
            javascript.add("        }");
            javascript.add("    }");
            javascript.add("    if (tmpList.length > 0) {");
            javascript.add("        lists.push(tmpList);");
            javascript.add("    }");
            javascript.add("}");
            javascript.add("Android.sendData('directions', JSON.stringify(lists));");
        } else if(state == STATE_GET_RECIPE_NAME) {
            // querySelector returns null when no element matches, so textContent throws and the
            // catch in callJavaScript reports it through onError.
            javascript.add("var title = document.querySelector('" + query.getTitle() + "').textContent.trim().replace(/\\s\\s+/g,' ');");
            javascript.add("Android.sendData('title', title);");
        } else if(state == STATE_GET_IMAGE) {
            javascript.add("var queryImageAtt = 'src';");
            javascript.add("var image = '" + query.getImage() + "';");
            // An image query may name the property to read after '::'; e.g. 'img.main::currentSrc'
            // selects img.main and reads its currentSrc instead of src.
            javascript.add("if (image.indexOf('::') > -1) {");
            javascript.add("    var split = image.split('::');");
            javascript.add("    image = split[0];");
            javascript.add("    queryImageAtt = split[1];");
            javascript.add("}");
            javascript.add("var recipeImage = document.querySelector(image);");
            // A missing element yields an empty string, which sendData still treats as a completed
            // step.
            javascript.add("var recipeImageSrc = recipeImage ? recipeImage[queryImageAtt] : '';");
            javascript.add("Android.sendData('image', recipeImageSrc);");
        }

        callJavaScript(javascript);
    }

    private void previewRecipe() {
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Import Recipe")
                .putContentType("Preview Recipe")
                .putCustomAttribute("RecipeName", mRecipeName)
                .putCustomAttribute("Has Image", (mImageUrl != null && mImageUrl.length() > 0) ? "Yes" : "No"));

        // The font_size preference is stored as a string; values at or below 0.5 fall back to a
        // scale of 1.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String textViewScaleString = sharedPreferences.getString("font_size", "1");
        float textViewScale = Float.parseFloat(textViewScaleString);
        if (textViewScale <= 0.5) {
            textViewScale = 1;
        }

        TextView recipeNameLabel = (TextView) findViewById(R.id.content_recipe_preview_recipeNameLabel);
        recipeNameLabel.setText(mRecipeName);
        setTextSize(recipeNameLabel, textViewScale);

        TextView ingredients = (TextView) findViewById(R.id.content_recipe_preview_ingredients);
        // The third argument scales with the text: scale 1.5 passes 45 here and 52 for directions.
        ingredients.setText(StringUtils.getIngredientsOrDirectionsFromRecipe(mIngredients, false, (int) (30 * textViewScale)));
        setTextSize(ingredients, textViewScale);


        TextView directions = (TextView) findViewById(R.id.content_recipe_preview_directions);
        directions.setText(StringUtils.getIngredientsOrDirectionsFromRecipe(mDirections, true, (int) (35 * textViewScale)));
        setTextSize(directions, textViewScale);


        setTextSize((TextView)findViewById(R.id.content_recipe_preview_ingredientsLabel), textViewScale);
        setTextSize((TextView)findViewById(R.id.content_recipe_preview_directionsLabel), textViewScale);


        final MultiAutoCompleteTextView textView;
        textView = (MultiAutoCompleteTextView)findViewById(R.id.content_recipe_preview_tagsTextView);

        final View importButton = findViewById(R.id.content_recipe_preview_importButton);
        // Saving stays disabled until the tags text is longer than 3 characters.
        importButton.setEnabled(false);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String tags = textView.getText().toString();

                saveRecipe(tags);
            }
        });

        // Suggestions come from the user's existing tags returned with the scrape data. The comma
        // tokenizer completes each comma-separated tag on its own.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, mScrapeQuery.getUserTags());

        textView.setAdapter(adapter);
        textView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts raw characters, so 'ab, ' (4 characters) enables the button even though
                // it holds one short tag.
                if(s.length() > 3) {
                    importButton.setEnabled(true);
                } else {
                    importButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing
            }
        });
        textView.requestFocus();

        findViewById(R.id.content_recipe_preview_cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView image = (ImageView) findViewById(R.id.content_recipe_preview_image);
        // mImageUrl is never null here, because it starts empty and is only ever replaced by
        // non-empty values.
        if(mImageUrl.length() > 0) {
            Picasso.with(this).load(mImageUrl).into(image);
        } else {
            image.setVisibility(View.GONE);
        }

        // Swaps the progress views for the filled-in preview.
        findViewById(R.id.activity_import_messageLabel).setVisibility(View.GONE);
        findViewById(R.id.activity_import_progress).setVisibility(View.GONE);
        findViewById(R.id.activity_import_recipePreview).setVisibility(View.VISIBLE);
    }

    private void saveRecipe(String tags) {
        final ArrayList<String> tagList = getTags(tags);

        // Sends the extracted lists and chosen tags with the automatic scrape type. Both outcomes
        // end in an alert whose OK closes the activity.
        AddRecipeWebservice service = new AddRecipeWebservice(mUrl, mRecipeName, tagList, mImageUrl, mIngredients, mDirections, SCRAPE_TYPE_AUTOMATIC,
                new AddRecipeWebservice.AddRecipeCompleteDelegate(){
                    @Override
                    public void addRecipeComplete(boolean success, String message) {
                        if(success) {
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName("Import Recipe")
                                    .putContentType("Saved Recipe")
                                    .putContentId(mUrl));

                            showAlert(R.string.import_recipe_activity_complete_title,
                                    String.format(getString(R.string.import_recipe_activity_complete_message), mRecipeName),
                                    new AlertDialogOkDelegate() {
                                        @Override
                                        public void dialogOkPressed() {
                                            finish();
                                        }
                                    });
                        } else {
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName("Import Recipe")
                                    .putContentType("Failed to Save Recipe")
                                    .putContentId(mUrl)
                                    .putCustomAttribute("Error", message));

                            showAlert(R.string.import_recipe_failed_title, R.string.import_recipe_activity_error_message,
                                    new AlertDialogOkDelegate() {
                                        @Override
                                        public void dialogOkPressed() {
                                            finish();
                                        }
                                    });
                        }
                    }
                });
        service.execute();
    }

    /**
     * Splits on commas, trims each part and drops empty ones; e.g. 'soup, , easy ,' gives [soup,
     * easy]. Duplicates are kept.
     */
    private ArrayList<String> getTags(String tags) {
        ArrayList<String> tagList = new ArrayList<String>();
        String tmpTag;
        for (String tag : tags.split(",")) {
            tmpTag = tag.trim();
            if(tmpTag.length() > 0) {
                tagList.add(tmpTag);
            }
        }

        return tagList;
    }

    /**
     * Multiplies the view's current size in pixels, so calling it twice on one view compounds the
     * scale. previewRecipe scales each view once.
     */
    private void setTextSize(TextView textView, float textViewScale) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * textViewScale);
    }
}
