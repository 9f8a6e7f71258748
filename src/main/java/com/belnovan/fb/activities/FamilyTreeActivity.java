/*
 * Shows one profile's family tree. A signed GET fetches the tree data, a background task builds a
 * tree layout from it, and drawGridBasedTree turns the laid-out nodes into rows of rectangles that
 * a custom layout manager and adapter display. The profile id comes from the intent extra or,
 * failing that, from the logged-in session, and the local database supplies the toolbar title and
 * profileMap. Only a response whose status is success starts FamilyTreeLayoutTask, whose result
 * reaches drawGridBasedTree on the main thread. treeLayout must be assigned before getBoundsOfNode
 * runs; drawGridBasedTree does this before it walks the nodes.
 */
package com.belnovan.fb.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belnovan.fb.R;
import com.belnovan.fb.adapter.TreeAdapter;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.customviews.SpacesItemDecoration;
import com.belnovan.fb.customviews.TreeLayoutManager;
import com.belnovan.fb.customviews.TreeRecyclerView;
import com.belnovan.fb.model.FBRelativeJson;
import com.belnovan.fb.model.FamilyTreeNode;
import com.belnovan.fb.model.TreeNodeRect;
import com.belnovan.fb.org.abego.treelayout.Dimension;
import com.belnovan.fb.org.abego.treelayout.Rectangle2D;
import com.belnovan.fb.org.abego.treelayout.TreeForTreeLayout;
import com.belnovan.fb.org.abego.treelayout.TreeLayout;
import com.belnovan.fb.providers.FamilyTreeNodeExtentProvider;
import com.belnovan.fb.utils.FamilyTreeFactory;

import belnovan.database.FamilyDatabaseHelper;
import belnovan.database.LoginPreferences;

import dimens.DrawDimens;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.net.RequestUtil;

import com.android.volley.toolbox.StringRequest;

import treeconfig.SpacingConfiguration;

import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyTreeActivity extends AppCompatActivity {
    /**
     * Can also be changed through setCurrentProfileId. It is read when signing the request,
     * building the URL and finding the rectangle to scroll to.
     */
    private String mProfileId;
    private HashMap<String, String> profileMap;
    private AppController belnovan;
    private LayoutInflater layoutInflater;
    /**
     * Written by FamilyTreeLayoutTask on its background thread.
     */
    private TreeForTreeLayout<FamilyTreeNode> mFBFamilyTree;
    private LoginPreferences session;
    private ProgressDialog pDialog;
    private FamilyDatabaseHelper db;
    private Toolbar mToolbar;
    float mDensityScale;

    /**
     * The centre of the rectangle whose profile id equals mProfileId, in tree coordinates; it
     * stays 0 when no rectangle matches.
     */
    private int initialScrollX = 0;
    private int initialScrollY = 0;
    /**
     * The number of levels reported by the tree layout; it sizes the three arrays below.
     */
    private int treeVerticalLevelCount = 0;
    /**
     * The top coordinate of each row, indexed by row.
     */
    private int[] treeVerticalValues;
    /**
     * The number of rectangles in each row, indexed by row.
     */
    private int[] treeDataGridRows;
    /**
     * Rectangles grouped by row, each row ordered left to right.
     */
    private TreeNodeRect[][] treeOverallDataGrid;
    private TreeRecyclerView treeRootRecyclerView;

    /**
     * Assigned in drawGridBasedTree and read by getBoundsOfNode.
     */
    private TreeLayout<FamilyTreeNode> treeLayout;

    public int groupId = 101;
    int viewId = 1;

    private Matrix matrix = new Matrix();
    private float scale = 1f;

    Spinner addRelativeSpinner = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_tree);
        AppController.getInstance().trackScreen("Family Tree Activity");

        belnovan = AppController.getInstance();
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        db = AppController.getInstance().getSyncManager();

        Intent intent = getIntent();
        if (intent != null) {
            mProfileId = intent.getStringExtra("mProfileId");
        }

        session = AppController.getInstance().getSessionManager();

        // The session fallback applies only when the intent carried no "mProfileId" extra.
        if (mProfileId == null) {
            mProfileId = session.getLoginProfileId();
        }
        String title = db.getFullName(mProfileId);

        //setting the actionbar title
        mToolbar = findViewById(R.id.app_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        profileMap = db.getPerson(mProfileId);
        // The profile id must be a decimal integer string at this point; parseInt throws
        // otherwise, and onCreate does not catch it.
        AppController.getInstance().selectedItem = Integer.parseInt(mProfileId);

        getRelatives();

        mDensityScale = getResources().getDisplayMetrics().density;
    }

    /**
     * When there is no network, nothing is fetched and no dialog or message is shown.
     */
    public void getRelatives() {
        String apiKey = session.getLoginApiKey();
        String apiSecret = session.getLoginApiSecret();

        try {
            if (belnovan.isNetworkConnected()) {
                // Fetch relations
                fetchFamilyTreeData(apiKey, apiSecret);
            }

        } catch (Exception exp) {
            Log.d("FamilyTreeActivity", exp.getMessage());
        }
    }

    private void fetchFamilyTreeData(final String apiKey, final String apiSecret) {
        long timeStamp = System.currentTimeMillis();
        final long authnTimeStamp = TimeUnit.MILLISECONDS.toSeconds(timeStamp);

        // Shown before the request is queued; both listeners hide it.
        showDialog();

        String signature = "";
        // The signed string covers only method GET, the profile id and the timestamp. getParams
        // below builds its own separate map.
        List<Pair<String, String>> urlParams = new ArrayList<>(5);
        urlParams.add(new Pair<>("method", "GET"));
        urlParams.add(new Pair<>("profile_id", mProfileId));
        urlParams.add(new Pair<>("timestamp", authnTimeStamp + ""));
        String urlString = RequestUtil.buildQueryString(urlParams);
        try {
            signature = RequestUtil.hmacSha256(apiSecret, urlString);
        } catch (InvalidKeyException e) {
            Log.d("FamilyTreeActivity", e.getMessage() + "");
        } catch (SignatureException e) {
            Log.d("FamilyTreeActivity", e.getMessage() + "");
        } catch (Exception e) {
            Log.d("FamilyTreeActivity", e.getMessage() + "");
        }

        final String apiAuthSignature = signature;

        // The profile id is appended as the last path segment.
        String url = "https://api.app-backend.example/api/v1/tree/get/" + mProfileId;
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                try {
                    // A body with a parseable "error" object has its message shown in a toast. If
                    // that parse fails, the body is parsed again and its "data" string goes to the
                    // layout task only when "status" equals "success". Any other status is dropped
                    // without a message.
                    JSONObject errObj = new JSONObject(response);
                    JSONObject proObj = new JSONObject(errObj.getString("error"));
                    String auth = proObj.getString("message");
                    Toast.makeText(FamilyTreeActivity.this, auth,
                            Toast.LENGTH_LONG).show();

                } catch (JSONException e) {
                    if (response != null) {
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            if (responseJson.getString("status").equals("success")) {
                                String data = responseJson.getString("data");
                                // lay out the tree in the background
                                new FamilyTreeLayoutTask().execute(data);
                            }
                        } catch (Exception ex) {
                            Log.d("FamilyTreeActivity", "Error: " + ex.getMessage());
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Log.d("FamilyTreeActivity", "Error: " + error.getMessage());
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                // These headers carry the same timestamp that was signed, plus the key and the
                // HMAC result.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("timestamp", authnTimeStamp + "");
                headers.put("Accept", "application/json");
                headers.put("api-auth-id", apiKey);
                headers.put("api-auth-signature", apiAuthSignature);
                return headers;
            }

            /**
             * Passing some request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("profile_id", mProfileId);
                params.put("method", "POST");
                params.put("timestamp", authnTimeStamp + "");
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Builds rectangles from the node bounds, sorts them row-major, records each row's top and
     * size, fills the row grid, and then wires the adapter and the layout manager to the recycler
     * view.
     */
    private void drawGridBasedTree(TreeLayout<FamilyTreeNode> treeLayout) {
        // we need the number of levels in the tree
        this.treeVerticalLevelCount = treeLayout.getLevelCount();
        int gridX = 0;
        int gridY = 0;
        int gridHeight = 0;
        int gridWidth = 0;
        // These start values differ from the first rectangle's top unless that top is exactly
        // -111111, so the first rectangle opens a new row.
        int gridCheckY = -111111;
        int prevGridY = -111111;
        // Starts at -1 so that the first row change makes it 0.
        int levelCount = -1;
        // All three arrays are sized by the layout's level count, and the row counting below
        // assumes that this count is at least the number of distinct tops.
        this.treeDataGridRows = new int[treeVerticalLevelCount];
        this.treeOverallDataGrid = new TreeNodeRect[treeVerticalLevelCount][];
        this.treeVerticalValues = new int[treeVerticalLevelCount];

        treeRootRecyclerView = findViewById(R.id.rv_member_family_tree);

        String title = db.getFullName(mProfileId);
        getSupportActionBar().setTitle(title);

        // get the bounds needed for the whole tree
        // first we need the layout object of the tree
        this.treeLayout = treeLayout;
        Rectangle2D.Double treeBounds =  (Rectangle2D.Double) treeLayout.getBounds();
        Dimension d = treeBounds.getBounds().getSize();
        // The whole tree's size, truncated to int, which is passed to the layout manager.
        int treeWidth = (int) d.getWidth();
        int treeHeight = (int) d.getHeight();

        // get all the nodes of the tree
        Set<FamilyTreeNode> nodes = treeLayout.getNodeBounds().keySet();

        ArrayList<TreeNodeRect> nodeRectList = new ArrayList<TreeNodeRect>(nodes.size() + 10);

        // some temp nodes
        Rectangle2D.Double nodeRectTmp = null;
        FamilyTreeNode currentNode = null;

        // iterate through all these nodes
        Iterator it = nodes.iterator();
        while (it.hasNext()) {
            currentNode = (FamilyTreeNode) it.next();

            // get the rectangle for each node
            nodeRectTmp = getBoundsOfNode(currentNode);
            gridX = (int) nodeRectTmp.getX();
            gridY = (int) nodeRectTmp.getY();
            gridWidth = (int) nodeRectTmp.getWidth();
            gridHeight = (int) nodeRectTmp.getHeight();
            int drawViewWidth = gridWidth;
            int drawViewHeight = gridHeight;

            // if there is spouse
            if (currentNode.getSpouses().size() > 0) {
                drawViewWidth = (int) (nodeRectTmp.getWidth() - DrawDimens.spouseGap) / 2;
                drawViewHeight = (int) (nodeRectTmp.getHeight());
            }

            // create a view rectangle based on the above information
            nodeRectList.add(new TreeNodeRect(gridX, gridY, drawViewWidth, drawViewHeight, currentNode.getSelf(), "normal"));

            // if the node has a spouse add it to the drawing as well
            if (currentNode.getSpouses().size() > 0) {
                gridX = (int) (nodeRectTmp.getX() + drawViewWidth + DrawDimens.spouseGap);
                gridY = (int) nodeRectTmp.getY();
                drawViewWidth = (int) (nodeRectTmp.getWidth() - DrawDimens.spouseGap) / 2;
                drawViewHeight = (int) nodeRectTmp.getHeight();
                // Only the first spouse in the list gets a rectangle.
                nodeRectList.add(new TreeNodeRect(gridX, gridY, drawViewWidth, drawViewHeight, currentNode.getSpouses().get(0), "normal"));
            }
        }
        // done with node creation
        // now we need to rearrange them in a proper order and insert them
        // accordingly
        Collections.sort(nodeRectList, new Comparator<TreeNodeRect>() {
            @Override
            public int compare(TreeNodeRect lhs, TreeNodeRect rhs) {
                int result = lhs.getTop() - rhs.getTop();
                if (result == 0) {
                    return lhs.getLeft() - rhs.getLeft();
                }
                return result;
            }
        });
        for (int i = 0; i < nodeRectList.size(); i++) {
            TreeNodeRect currentRect = nodeRectList.get(i);

            FBRelativeJson relativeObj = currentRect.getFbRelativeJson();

            // Remembers the centre of the viewed profile so the layout manager can scroll there
            // first.
            if (relativeObj.getProfileId() != null && relativeObj.getProfileId().equals(mProfileId)) {
                this.initialScrollX = (currentRect.getLeft() + currentRect.getWidth() / 2);
                this.initialScrollY = (currentRect.getTop() + currentRect.getHeight() / 2);
            }

            // Each rectangle records its position in the sorted list, which is also the list
            // handed to the adapter.
            currentRect.setSortedIndex(i);
            gridCheckY = currentRect.getTop();
            // A new top starts the next row. Tops 0, 0, 300, 300, 300 give treeVerticalValues {0,
            // 300} and treeDataGridRows {2, 3}.
            if (gridCheckY != prevGridY) {
                levelCount++;
                this.treeVerticalValues[levelCount] = gridCheckY;
            }

            this.treeDataGridRows[levelCount]++;
            prevGridY = gridCheckY;
        }

        for (int currentCount = 0; currentCount < treeVerticalLevelCount; currentCount++) {
            // Each row array is sized exactly to the count from the first pass, so the second pass
            // fills it without gaps.
            this.treeOverallDataGrid[currentCount] = new TreeNodeRect[this.treeDataGridRows[currentCount]];
        }

        int prevGridCheck = -111111;
        int positioning = 0;
        levelCount = -1;
        // The second pass repeats the same row detection and places each rectangle at the next
        // slot of its row, restarting at slot 0 on each new top.
        for (int i = 0; i < nodeRectList.size(); i++) {
            TreeNodeRect currentRect = nodeRectList.get(i);
            gridCheckY = currentRect.getTop();
            if (gridCheckY != prevGridCheck) {
                levelCount++;
                positioning = 0;
            }
            this.treeOverallDataGrid[levelCount][positioning] = currentRect;
            positioning++;
            prevGridCheck = gridCheckY;
        }

        // The adapter gets the logged-in profile id, which can differ from the displayed
        // mProfileId.
        TreeAdapter treeViewAdapter = new TreeAdapter(FamilyTreeActivity.this, this, nodeRectList, treeRootRecyclerView, session.getLoginProfileId());
        // Clicks on items and images do nothing here.
        treeViewAdapter.setCallback(new TreeAdapter.ItemClickCallback() {
            @Override
            public void onItemClick(int position) {
                // no action
            }

            @Override
            public void onImageClick(int position) {
                // no action
            }
        });

        // The screen size in pixels, which the layout manager receives together with the grid
        // arrays.
        int[] screenSize = getScreenResolution(FamilyTreeActivity.this);
        SpacesItemDecoration spaceItemDecoration = new SpacesItemDecoration(0);
        TreeLayoutManager treeLayoutManager = new TreeLayoutManager(treeRootRecyclerView, screenSize, this.treeOverallDataGrid, this.treeVerticalValues, this.treeDataGridRows);
        treeLayoutManager.setAdapterData(nodeRectList);
        treeLayoutManager.setTreeWidth(treeWidth);
        treeLayoutManager.setTreeHeight(treeHeight);
        // The centre of the viewed profile's cell, found above, or (0, 0) if none matched.
        treeLayoutManager.setInitialScrollXY(this.initialScrollX, this.initialScrollY);

        treeRootRecyclerView.setLayoutManager(treeLayoutManager);
        treeRootRecyclerView.addItemDecoration(spaceItemDecoration);
        treeRootRecyclerView.setAdapter(treeViewAdapter);
        treeRootRecyclerView.setTreeLayout(treeLayout);
    }

    /**
     * Returns the default display's size in pixels as {width, height}.
     */
    private static int[] getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        return new int[]{width, height};
    }

    /**
     * Get the bounds of a node as laid out by the tree layout.
     *
     * @param forTreeNode the node
     * @return the bounds of the node
     */
    private Rectangle2D.Double getBoundsOfNode(FamilyTreeNode forTreeNode) {
        // drawGridBasedTree passes only keys taken from this same bounds map.
        return treeLayout.getNodeBounds().get(forTreeNode);
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing so that it does not stay open after the
        // activity is destroyed while a request is pending.
        hideDialog();
        super.onDestroy();
    }

    /**
     * Changes only the field; nothing is fetched again until getRelatives is called.
     */
    public void setCurrentProfileId(String profileId) {
        this.mProfileId = profileId;
    }

    /**
     * Builds the tree model and its layout off the main thread, and then hands the result to
     * drawGridBasedTree on the main thread.
     */
    public class FamilyTreeLayoutTask extends AsyncTask<String, Void, TreeLayout<FamilyTreeNode>> {

        @Override
        protected TreeLayout<FamilyTreeNode> doInBackground(String... params) {
            // Stays null if building fails. onPostExecute then passes null to drawGridBasedTree,
            // and the exception that follows is caught and logged there.
            TreeLayout<FamilyTreeNode> mTreeLayout = null;
            try {
                mFBFamilyTree = new FamilyTreeFactory().createTree(FamilyTreeActivity.this, params[0]);
                double gapBetweenLevels = DrawDimens.levelGap;
                // The level gap comes from DrawDimens, while the gap between nodes is fixed at
                // 200.
                double gapBetweenNodes = 200;
                SpacingConfiguration<FamilyTreeNode> layoutSpacing = new SpacingConfiguration<FamilyTreeNode>(gapBetweenLevels, gapBetweenNodes);
                FamilyTreeNodeExtentProvider treeExtentProvider = new FamilyTreeNodeExtentProvider();
                mTreeLayout = new TreeLayout<FamilyTreeNode>(mFBFamilyTree, treeExtentProvider, layoutSpacing);
            } catch (Exception exp) {
                Log.d("FamilyTreeActivity", "Exception:-" + exp.getMessage());
            }
            return mTreeLayout;
        }

        @Override
        protected void onPostExecute(TreeLayout<FamilyTreeNode> result) {
            try {
                // Any exception while drawing is logged, and the recycler view is left without the
                // tree.
                drawGridBasedTree(result);
            } catch (Exception exp) {
                Log.d("FamilyTreeActivity", exp.getMessage());
            }
        }
    }
}
