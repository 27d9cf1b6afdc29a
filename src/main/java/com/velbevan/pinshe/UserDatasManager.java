/*
 * Persists the app's local user state in five private SharedPreferences files, each opened lazily
 * and cached in a static field by its own init method. Every public accessor first calls that
 * method and then reads or edits the cached instance. The main file holds the agreement and
 * first-use flags, visit counters keyed by other classes' TAG strings, and one stored article JSON
 * string. The collected, purchased and published files each hold one JSON array string of article
 * objects, rewritten whole on every change: read, parse, build a new array, serialize, store. The
 * industry-labels file receives the label action array.
 */
package com.velbevan.pinshe;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velbevan.pinshe.activity.CategoryActivity;
import com.velbevan.pinshe.activity.LoginActivity;
import com.velbevan.pinshe.activity.MainActivity;
import com.velbevan.pinshe.activity.PublishActivity;
import com.velbevan.pinshe.activity.StartUpActivity;
import com.velbevan.pinshe.util.ZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有的initXxxXml(Context)方法实现都是一样的，只是对应不同的文件和字段
 * key写死，value在corresponding方法中，传入
 * 
 */
public class UserDatasManager
{

    /**
     * Passed to ZLog.e as the tag in saveSelectLabelsAction.
     */
    public static final String TAG = UserDatasManager.class.getSimpleName();

    // 用户主要数据文件名称
    static final String UserDatasFileName = "UserDatas";
    // 用户收藏文章 数据文件名称
    static final String UserCollectedArticlesFileName = "UserDatasForCollected";
    // 用户购买文章 数据文件名称
    static final String UserPurchasedArticlesFileName = "UserDatasForPurchased";
    // 用户发布文章 数据文件名称
    static final String UserPublishedArticlesFileName = "UserDatasForPublished";
    // 用户选择的行业标签
    static final String IndustryLabelsFileName = "IndustryLabelsFileName";

    // key
    private static final String SETTINGS_FLAG_AGREE_AGREEMENT = "flag_agree_agreement";
    /**
     * Stored in the main file; an absent value reads as true, meaning the app has not yet been
     * marked as used.
     */
    private static final String SETTINGS_FLAG_FIRST_USE_APP = "flag_first_user_app";
    /**
     * Holds one article JSON string in the main file, separate from the published-articles array
     * kept under DATAS_KEY_PUBLISH_ARTICLES_JSON in its own file.
     */
    private static final String DATAS_KEY_PUBLISH_ARTICLE_JSON = "flag_publish_article_json";
    /**
     * The value is the whole collected list as one JSON array string; each element is an object
     * that is matched by its "articleId" field.
     */
    public static final String DATAS_KEY_COLLECTED_ARTICLES_JSON_ARRAY = "key_collected_article_json";
    public static final String DATAS_KEY_BUYED_ARTICLES_JSON = "key_buyed_article_json";
    public static final String DATAS_KEY_PUBLISH_ARTICLES_JSON = "key_published_article_json";
    /**
     * Declared but never read or written by the methods here; only the action array key below is
     * used.
     */
    public static final String DATAS_KEY_INDUSTRY_LABELS_JSON = "key_industry_labels_json";
    public static final String DATAS_KEY_INDUSTRY_LABELS_CURRENT_TIME = "key_industry_labels_current_time";
    /**
     * Written by saveSelectLabelsAction with the serialized array of label ids.
     */
    public static final String DATAS_KEY_INDUSTRY_LABELS_ACTION_JSON_ARRAY = "key_industry_labels_action_json";

    /**
     * Cached handles, one per file, each null until its init method first runs. The Context given
     * on that first call opens the file, later Contexts are ignored, and the handle then lives for
     * the rest of the process.
     */
    private static SharedPreferences mSharedPref;
    private static SharedPreferences mCollectedArticlesSharePref;
    private static SharedPreferences mPurchasedArticlesSharePref;
    private static SharedPreferences mPublishedArticlesSharePref;
    private static SharedPreferences mIndustryLabelsSharePref;

    /**
     * 初始化xml文件。如果正确返回参数， 并把{@link #mSharedPref} 赋值
     */
    private static SharedPreferences initXml(Context c)
    {
        // The null check makes the file open only once, and every later call reuses the same
        // handle.
        if (mSharedPref == null)
        {
            mSharedPref = c.getSharedPreferences(UserDatasFileName, Context.MODE_PRIVATE);
        }
        return mSharedPref;
    }

    /**
     * 初始化xml文件。如果正确返回参数， 并把{@link #mCollectedArticlesSharePref} 赋值
     */
    private static SharedPreferences initCollectedArticleXml(Context c)
    {
        if (mCollectedArticlesSharePref == null)
        {
            mCollectedArticlesSharePref = c.getSharedPreferences(UserCollectedArticlesFileName, Context.MODE_PRIVATE);
        }
        return mCollectedArticlesSharePref;
    }

    /**
     * 初始化xml文件。如果正确返回参数， 并把{@link #mPurchasedArticlesSharePref} 赋值
     */
    private static SharedPreferences initPurchasedArticleXml(Context c)
    {
        if (mPurchasedArticlesSharePref == null)
        {
            mPurchasedArticlesSharePref = c.getSharedPreferences(UserPurchasedArticlesFileName, Context.MODE_PRIVATE);
        }
        return mPurchasedArticlesSharePref;
    }

    /**
     * 初始化xml文件。如果正确返回参数， 并把{@link #mPublishedArticlesSharePref} 赋值
     */
    private static SharedPreferences initPublishedArticleXml(Context c)
    {
        if (mPublishedArticlesSharePref == null)
        {
            mPublishedArticlesSharePref = c.getSharedPreferences(UserPublishedArticlesFileName, Context.MODE_PRIVATE);
        }
        return mPublishedArticlesSharePref;
    }

    /**
     * 初始化所有行业标签xml文件。如果正确返回参数， 并把{@link #mIndustryLabelsSharePref} 赋值
     */
    private static SharedPreferences initIndustryLabelsXml(Context c)
    {
        if (mIndustryLabelsSharePref == null)
        {
            mIndustryLabelsSharePref = c.getSharedPreferences(IndustryLabelsFileName, Context.MODE_PRIVATE);
        }
        return mIndustryLabelsSharePref;
    }

    /**
     * 用户协议是否已经签。未记录时为false
     */
    public static boolean isAgreedAgreement(Context c)
    {
        // Reads as false until setAgreementIsAgreed has stored true; nothing here sets it back to
        // false.
        return initXml(c).getBoolean(SETTINGS_FLAG_AGREE_AGREEMENT, false);
    }

    public static void setAgreementIsAgreed(Context c)
    {
        // commit writes to disk synchronously before returning, so the flag is stored by the time
        // the next screen checks it.
        initXml(c).edit().putBoolean(SETTINGS_FLAG_AGREE_AGREEMENT, true).commit();
    }

    /**
     * 是否首次使用APP。
     * <p>
     * 不想修改任何东西，就调用此方法。如果希望修改：使用{@link #isFirstUseApp(Context, boolean)}
     */
    static boolean isFirstUseApp(Context c)
    {
        // Passes false, so the stored flag is only read and never cleared.
        return isFirstUseApp(c, false);
    }

    /**
     * 是否首次使用APP
     * 
     * @param updateFirstUserFlag true:更新首次使用标志。
     */
    static boolean isFirstUseApp(Context c, boolean updateFirstUserFlag)
    {
        // The default of true makes a fresh install report first use.
        boolean isFirstUseApp = initXml(c).getBoolean(SETTINGS_FLAG_FIRST_USE_APP, true);
        // Only the first call with the update flag writes. That call still returns true, and every
        // later call returns false. Example: on a fresh install isFirstUseApp(c, true) returns
        // true and stores false, so a second call returns false.
        if (isFirstUseApp && updateFirstUserFlag)
        {
            // commit is synchronous, so the flag is on disk before this method returns.
            initXml(c).edit().putBoolean(SETTINGS_FLAG_FIRST_USE_APP, false).commit();
        }
        return isFirstUseApp;
    }

    /**
     * 增加使用App的次数
     */
    static void addUseTime(Context c)
    {
        // The counter is keyed by StartUpActivity.TAG; changing that string's value would make the
        // count start again from 0.
        int time = initXml(c).getInt(StartUpActivity.TAG, 0);
        // initXml on the line above has already set mSharedPref, which is why the field can be
        // used directly. apply updates the in-memory value at once, so an immediate getUseTime
        // sees it. Example: a stored 3 becomes 4.
        mSharedPref.edit().putInt(StartUpActivity.TAG, ++time).apply();
    }

    /**
     * 获得使用App的次数
     */
    static int getUseTime(Context c)
    {
        // Returns 0 until addUseTime has run at least once.
        int time = initXml(c).getInt(StartUpActivity.TAG, 0);
        return time;
    }

    /**
     * 增加进入main activity的次数。<br>
     */
    static void addGoinMainActivityTimes(Context c)
    {
        // Keyed by MainActivity.TAG and incremented the same way as the use-time counter.
        int time = initXml(c).getInt(MainActivity.TAG, 0);
        mSharedPref.edit().putInt(MainActivity.TAG, ++time).apply();
    }

    /**
     * 获得进入MainActivity的次数。
     * <p>
     * <strong>注意在获得前，先调用{@link #addGoinMainActivityTimes(Context)}方法</strong>
     */
    static int getGoinMainActivityTimes(Context c)
    {
        // When the increment runs first, as the doc comment asks, the first visit reads 1. A
        // result of 1 therefore means the first entry, and 0 means the method was called before
        // any increment.
        int time = initXml(c).getInt(MainActivity.TAG, 0);
        return time;
    }

    /**
     * 增加进入CategoryActivity的次数。
     */
    public static void addGoinInfoActivityTimes(Context c)
    {
        // Counts CategoryActivity visits, keyed by that class's TAG, even though the method name
        // says Info.
        int time = initXml(c).getInt(CategoryActivity.TAG, 0);
        mSharedPref.edit().putInt(CategoryActivity.TAG, ++time).apply();
    }
    
    /**
     * 获得进入CategoryActivity的次数。
     * <p>
     * <strong>注意在获得前，先调用{@link #addGoinInfoActivityTimes(Context)}方法</strong>
     */
    static int getGoinInfoActivityTimes(Context c)
    {
        // Same read-after-increment rule as the MainActivity counter: 1 means the first visit.
        int time = initXml(c).getInt(CategoryActivity.TAG, 0);
        return time;
    }
    
    
    /**
     * 增加进入评论对话框的次数。
     */
    public static void addGoinCommentDialogTimes(Context c)
    {
        // Keyed by DialogCommentPageBottom.TAG in the main file, and follows the same read,
        // increment and apply steps as the other counters.
        int time = initXml(c).getInt(DialogCommentPageBottom.TAG, 0);
        mSharedPref.edit().putInt(DialogCommentPageBottom.TAG, ++time).apply();
    }
    
    /**
     * 获得进入评论对话框的次数。
     */
    public static int getGoinCommentDialogTimes(Context c)
    {
        int time = initXml(c).getInt(DialogCommentPageBottom.TAG, 0);
        return time;
    }
    
    /**
     * 增加进入loginactivity的次数。
     */
    public static void addGoinLoginActivityTimes(Context c)
    {
        // Keyed by LoginActivity.TAG, so it shares the main file with the other counters but never
        // their keys, as long as the TAG strings differ.
        int time = initXml(c).getInt(LoginActivity.TAG, 0);
        mSharedPref.edit().putInt(LoginActivity.TAG, ++time).apply();
    }
    
    /**
     * 获得进入loginactivity的次数。
     */
    public static int getGoinLoginActivityTimes(Context c)
    {
        int time = initXml(c).getInt(LoginActivity.TAG, 0);
        return time;
    }

    public static String getArticleJson(Context c)
    {
        // Returns "" both when nothing was stored and after clearArticleJson, so callers cannot
        // tell those two cases apart.
        String json = initXml(c).getString(DATAS_KEY_PUBLISH_ARTICLE_JSON, "");
        return json;
    }

    public static void insertArticleToXml(Context c, String json)
    {
        // Called only to make sure mSharedPref is assigned; without it a first call would reach
        // the next line with the field still null.
        initXml(c);
        mSharedPref.edit().putString(DATAS_KEY_PUBLISH_ARTICLE_JSON, json).apply();
    }

    public static void clearArticleJson(Context c)
    {
        initXml(c);
        // Stores an empty string instead of removing the key, which reads back the same as an
        // absent value.
        mSharedPref.edit().putString(DATAS_KEY_PUBLISH_ARTICLE_JSON, "").apply();
    }

    /**
     * 增加进入发布文章页的次数。
     */
    public static void addGoinPublishActivityTimes(Context c)
    {
        // Keyed by PublishActivity.TAG and incremented with apply like the other counters.
        int time = initXml(c).getInt(PublishActivity.TAG, 0);
        mSharedPref.edit().putInt(PublishActivity.TAG, ++time).apply();
    }

    /**
     * 获得进入发布文章页的次数。
     */
    public static int getGoinPublishActivityTimes(Context c)
    {
        // Returns 0 until addGoinPublishActivityTimes has been called.
        int time = initXml(c).getInt(PublishActivity.TAG, 0);
        return time;
    }

    // --------------------------------------------------------
    // 收藏文章字段。注意，这里的xml数据缺少账号信息，请在调用前比较账号，防止串数据
    // --------------------------------------------------------

    /**
     * 对比传入的articleID文章是否存在于已经收藏列表中
     * 
     * @param articleId
     * @return true包含false不包含
     */
    public static boolean containArticleInLocalCollectedList(Context c, String articleId)
    {
        // Stays false for an empty stored list, an empty articleId, or stored text that fails to
        // parse as a JSON array.
        boolean result = false;
        String articlesJson = getCollectedArticles(c);

        if (!TextUtils.isEmpty(articlesJson) && !TextUtils.isEmpty(articleId))
        {
            try
            {
                // Parses the whole stored array on each call, so the cost grows with the number of
                // collected articles.
                JSONArray array = new JSONArray(articlesJson);
                JSONObject oneJsonObj = null;
                for (int i = 0; i < array.length(); i++)
                {
                    // optJSONObject yields null for elements that are not objects; the null check
                    // below skips them.
                    oneJsonObj = array.optJSONObject(i);
                    if (oneJsonObj != null)
                    {
                        // Compares against the "articleId" field, which defaults to "" so objects
                        // without that field never match a non-empty id. The loop stops at the
                        // first match.
                        if (articleId.equals(oneJsonObj.optString("articleId", "")))
                        {
                            result = true;
                            break;
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static String getCollectedArticles(Context c)
    {
        // Returns "" before anything is stored. After a clear it returns "[]", which the callers
        // parse as an empty array.
        String json = initCollectedArticleXml(c).getString(DATAS_KEY_COLLECTED_ARTICLES_JSON_ARRAY, "");
        return json;
    }

    /**
     * 重新设定CollectedArticles
     * 
     * @param array 已排序
     */
    public static void saveCollectedArticles(Context c, JSONArray array)
    {
        // Replaces the whole stored list with the given array as it stands, keeping its order.
        initCollectedArticleXml(c).edit().putString(DATAS_KEY_COLLECTED_ARTICLES_JSON_ARRAY, array.toString()).apply();
    }

    /**
     * 收藏成功放入
     * 
     * @param oneColletedArticle
     */
    public static void saveOneCollectedArticles(Context c, JSONObject oneColletedArticle)
    {
        // The new article goes in at index 0, so the newest collected article comes first.
        // Example: stored [B, C] plus A gives [A, B, C].
        JSONArray result = new JSONArray();
        result.put(oneColletedArticle);

        String articlesJson = getCollectedArticles(c);
        // There is no duplicate check: collecting an article that is already stored keeps both
        // copies.
        if (!TextUtils.isEmpty(articlesJson))
        {
            try
            {
                // If the stored text does not parse, the exception is thrown before any old
                // element is copied. The list saved below then holds only the new article.
                JSONArray array = new JSONArray(articlesJson);
                for (int i = 0; i < array.length(); i++)
                {
                    result.put(array.opt(i));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        saveCollectedArticles(c, result);
    }

    /**
     * 取消收藏
     * 
     * @param articleId
     * @return 是否删除了文章
     */
    public static boolean deleteOneCollectedArticle(Context c, String articleId)
    {
        boolean result = false;
        // An empty id returns false at once, without reading or writing the file.
        if (TextUtils.isEmpty(articleId))
        {
            return result;
        }
        // Collects every element whose "articleId" differs from the given id, so all copies of a
        // duplicated id are removed together.
        JSONArray newArray = new JSONArray();
        String articlesJson = getCollectedArticles(c);
        if (!TextUtils.isEmpty(articlesJson))
        {
            try
            {
                JSONArray oldArray = new JSONArray(articlesJson);
                JSONObject oneJsonObj = null;
                boolean isNeedDelete = false;
                for (int i = 0; i < oldArray.length(); i++)
                {
                    oneJsonObj = oldArray.optJSONObject(i);
                    // Example: stored [A(1), B(2), A(1)] and id "1" gives [B(2)] with result true.
                    isNeedDelete = oneJsonObj.optString("articleId", "").equals(articleId);
                    if (!isNeedDelete)
                    {
                        newArray.put(oneJsonObj);
                    }
                    else
                    {
                        result = true;
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        // The file is rewritten only when something was removed; no match or a parse failure
        // leaves the stored text unchanged.
        if (result)
        {
            saveCollectedArticles(c, newArray);
        }
        return result;
    }

    public static void clearLocalCollectedArticles(Context c)
    {
        // 只有账号改变时，才应该清空所有本地数据
        JSONArray array = new JSONArray();
        // Writes "[]" instead of removing the key, so getCollectedArticles returns "[]"
        // afterwards, not "".
        initCollectedArticleXml(c).edit().putString(DATAS_KEY_COLLECTED_ARTICLES_JSON_ARRAY, array.toString()).apply();
    }

    public static void registerCollectedDatasChangeListener(Context c, SharedPreferences.OnSharedPreferenceChangeListener listener)
    {
        // A null listener is ignored rather than passed on.
        if (listener == null)
        {
            return;
        }
        initCollectedArticleXml(c);
        // The listener is attached to the cached collected-articles instance, so it hears changes
        // to that file only, including the writes made by the save, delete and clear methods.
        mCollectedArticlesSharePref.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void removeCollectedDatasChangeListener(Context c, SharedPreferences.OnSharedPreferenceChangeListener listener)
    {
        if (listener == null)
            return;
        initCollectedArticleXml(c);
        // Unregisters from the same cached instance used in registerCollectedDatasChangeListener.
        mCollectedArticlesSharePref.unregisterOnSharedPreferenceChangeListener(listener);
    }

    // --------------------------------------------------------
    // Published Article
    // --------------------------------------------------------
    public static String getPublishedArticles(Context c)
    {
        String json = initPublishedArticleXml(c).getString(DATAS_KEY_PUBLISH_ARTICLES_JSON, "");
        return json;
    }

    public static void savePublishedArticles(Context c, JSONArray array)
    {
        // Replaces the whole published list with the given array as it stands.
        initPublishedArticleXml(c).edit().putString(DATAS_KEY_PUBLISH_ARTICLES_JSON, array.toString()).apply();
    }

    /**
     * 删除后再放入
     * 
     * @param oneArticle
     * @param articleID 要替换的旧文章id
     */
    public static void saveOnePublishedArticles(Context c, JSONObject oneArticle, String articleID)
    {
        // A null id becomes "", so only stored entries without an "articleId" (or with an empty
        // one) are dropped below.
        if (articleID == null)
            articleID = "";
        JSONArray result = new JSONArray();
        // The new article is placed first, and the older entries follow in their stored order.
        result.put(oneArticle);

        String articlesJson = getPublishedArticles(c);
        if (!TextUtils.isEmpty(articlesJson))
        {
            try
            {
                JSONArray array = new JSONArray(articlesJson);
                boolean isDelete = false;
                for (int i = 0; i < array.length(); i++)
                {
                    // Drops every stored entry whose "articleId" equals the given id, which
                    // replaces the old version. Example: stored [X(1), Y(2)], a new Z and id "1"
                    // give [Z, Y(2)].
                    isDelete = articleID.equals(array.optJSONObject(i).optString("articleId", ""));
                    if (!isDelete)
                    {
                        result.put(array.opt(i));
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // Saved even when parsing failed; in that case the list holds only the new article.
        savePublishedArticles(c, result);
    }

    public static boolean deleteOnePublishedArticle(Context c, String articleId)
    {
        boolean result = false;
        // An empty id returns false without touching the file.
        if (TextUtils.isEmpty(articleId))
        {
            return result;
        }
        JSONArray newArray = new JSONArray();
        String articlesJson = getPublishedArticles(c);
        if (!TextUtils.isEmpty(articlesJson))
        {
            try
            {
                JSONArray oldArray = new JSONArray(articlesJson);
                JSONObject oneJsonObj = null;
                boolean isNeedDelete = false;
                for (int i = 0; i < oldArray.length(); i++)
                {
                    oneJsonObj = oldArray.optJSONObject(i);
                    // Every element with a matching "articleId" is left out, and result turns true
                    // once at least one has been removed.
                    isNeedDelete = oneJsonObj.optString("articleId", "").equals(articleId);
                    if (!isNeedDelete)
                    {
                        newArray.put(oneJsonObj);
                    }
                    else
                    {
                        result = true;
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        // Writes back only when at least one entry was removed.
        if (result)
        {
            savePublishedArticles(c, newArray);
        }
        return result;
    }

    public static void clearLocalPublishedArticles(Context c)
    {
        // 只有账号改变时，才应该清空所有本地数据
        JSONArray array = new JSONArray();
        // Leaves the key holding "[]", which reads as an empty list rather than as missing.
        initPublishedArticleXml(c).edit().putString(DATAS_KEY_PUBLISH_ARTICLES_JSON, array.toString()).apply();
    }

    public static void registerPublishedDatasChangeListener(Context c, SharedPreferences.OnSharedPreferenceChangeListener listener)
    {
        if (listener == null)
            return;
        initPublishedArticleXml(c);
        // Attached to the cached published-articles instance, so it hears only changes to that
        // file.
        mPublishedArticlesSharePref.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void removePublishedDatasChangeListener(Context c, SharedPreferences.OnSharedPreferenceChangeListener listener)
    {
        if (listener == null)
            return;
        initPublishedArticleXml(c);
        // Unregisters from the same cached instance used when registering.
        mPublishedArticlesSharePref.unregisterOnSharedPreferenceChangeListener(listener);
    }

    // --------------------------------------------------------
    // Purchased Article
    // --------------------------------------------------------
    public static String getPurchasedArticles(Context c)
    {
        // Returns "" before anything is stored, and "[]" after clearLocalPurchasedArticles.
        String json = initPurchasedArticleXml(c).getString(DATAS_KEY_BUYED_ARTICLES_JSON, "");
        return json;
    }

    public static void savePurchasedArticles(Context c, JSONArray array)
    {
        // Overwrites the stored purchased list with the serialized array.
        initPurchasedArticleXml(c).edit().putString(DATAS_KEY_BUYED_ARTICLES_JSON, array.toString()).apply();
    }

    /**
     * 放入一条数据
     * 
     * @param oneColletedArticle
     */
    public static void saveOnePurchasedArticles(Context c, JSONObject oneColletedArticle)
    {
        JSONArray result = new JSONArray();
        // Inserted at index 0 ahead of the stored entries, with no check for an existing id.
        // Example: stored [P] plus Q gives [Q, P].
        result.put(oneColletedArticle);

        String articlesJson = getPurchasedArticles(c);
        if (!TextUtils.isEmpty(articlesJson))
        {
            try
            {
                // A parse failure skips copying, so only the new entry is saved.
                JSONArray array = new JSONArray(articlesJson);
                for (int i = 0; i < array.length(); i++)
                {
                    result.put(array.opt(i));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        savePurchasedArticles(c, result);
    }

    public static boolean deleteOnePurchasedArticle(Context c, String articleId)
    {
        boolean result = false;
        // An empty id returns false before the file is read.
        if (TextUtils.isEmpty(articleId))
        {
            return result;
        }
        JSONArray newArray = new JSONArray();
        String articlesJson = getPurchasedArticles(c);
        if (!TextUtils.isEmpty(articlesJson))
        {
            try
            {
                JSONArray oldArray = new JSONArray(articlesJson);
                JSONObject oneJsonObj = null;
                boolean isNeedDelete = false;
                for (int i = 0; i < oldArray.length(); i++)
                {
                    oneJsonObj = oldArray.optJSONObject(i);
                    // Every element whose "articleId" equals the given id is removed, not just the
                    // first one.
                    isNeedDelete = oneJsonObj.optString("articleId", "").equals(articleId);
                    if (!isNeedDelete)
                    {
                        newArray.put(oneJsonObj);
                    }
                    else
                    {
                        result = true;
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        // Nothing is written unless a matching entry was found.
        if (result)
        {
            savePurchasedArticles(c, newArray);
        }
        return result;
    }

    public static void clearLocalPurchasedArticles(Context c)
    {
        // 只有账号改变时，才应该清空所有本地数据
        JSONArray array = new JSONArray();
        // Stores "[]", so later reads parse to an empty array.
        initPurchasedArticleXml(c).edit().putString(DATAS_KEY_BUYED_ARTICLES_JSON, array.toString()).apply();
    }

    public static void registerPurchasedDatasChangeListener(Context c, SharedPreferences.OnSharedPreferenceChangeListener listener)
    {
        if (listener == null)
            return;
        initPurchasedArticleXml(c);
        // The listener hears changes to the purchased-articles file only.
        mPurchasedArticlesSharePref.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void removePurchasedDatasChangeListener(Context c, SharedPreferences.OnSharedPreferenceChangeListener listener)
    {
        if (listener == null)
            return;
        initPurchasedArticleXml(c);
        // Unregisters from the cached purchased-articles instance.
        mPurchasedArticlesSharePref.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * 记录用户选择行业标签的操作
     * 
     * @param labelIdsArray
     */
    private static void saveSelectLabelsAction(Context c, JSONArray labelIdsArray)
    {
        // Sends the serialized array to ZLog.e under this class's TAG before it is stored.
        ZLog.e(TAG, "saveActionSelectLabels \n" + labelIdsArray.toString());
        // Overwrites any earlier action array, so only the most recent selection is kept.
        initIndustryLabelsXml(c).edit().putString(DATAS_KEY_INDUSTRY_LABELS_ACTION_JSON_ARRAY, labelIdsArray.toString()).apply();
    }
}
