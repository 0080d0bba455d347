/*
 * Refreshes stored sites with their current data from a remote site service and saves the results.
 * A site whose stored data has a pmhUri gets its own SwanV5Site request to that URI, tagged
 * "sandbox". All other sites are batched into one default request tagged "swan". Each response
 * goes through parseSiteListResponse, which matches returned sites to siteList by user id and
 * email, updates the model and the repository, and hands the matches to the listener. After the
 * set completes, any matched site returned with a pmhUri is requested again in a new round against
 * its own URI. onProcessCompleted is called only after a round that produces no such sites.
 */
package com.renvotra.gold.volley;

import android.content.Context;
import android.text.TextUtils;

import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Models.V5Site;
import com.renvotra.gold.Models.V5SiteResponse;
import com.renvotra.gold.UtilsKt;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetSitesInfoProcess {
    private OnCompletionListener mOnCompletionListener;
    /**
     * The only sites getSite can match; returned sites that are missing from this list are
     * ignored.
     */
    public ArrayList<SitesFromDbModel> siteList = new ArrayList<>();

    /**
     * Replaces the list rather than adding to it; null leaves it empty, and run then starts a
     * request set with no requests.
     */
    public GetSitesInfoProcess loadSites(ArrayList<SitesFromDbModel> sites) {
        siteList.clear();
        if (sites != null)
            siteList.addAll(sites);

        return this;
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        mOnCompletionListener = onCompletionListener;
    }

    public void run(Context context, OnCompletionListener onCompletionListener) {
        setOnCompletionListener(onCompletionListener);

        getSitesInfo(context, siteList);
    }

    /**
     * Uses the shared InsightBaseActivity.dataSource when there is one, otherwise a new
     * repository, and opens it if it is closed.
     */
    SitesRepository getSiteRepository(Context context) {
        SitesRepository repository = InsightBaseActivity.dataSource;
        if (repository == null) {
            repository = new SitesRepository(context);
        }

        if (!repository.isOpen())
            repository.open();

        return repository;
    }

    void getSitesInfo(final Context context, List<SitesFromDbModel> siteList) {
        BasicRequestSet requestSet = new BasicRequestSet();
        if (siteList != null) {
            ArrayList<SitesFromDbModel> swanList = new ArrayList<>();
            for (SitesFromDbModel site : siteList) {
                // Skip the sites that are in static IP only mode.
                if (site == null || site.isStaticIpOnlySite())
                    continue;

                // A site whose stored data does not parse is not requested in this round at all.
                V5Site data = V5Site.fromJSON(site.getSiteSwanData(), V5Site.class);
                if (data != null) {
                    if (!TextUtils.isEmpty(data.pmhUri)) {
                        SwanV5Site swan = new SwanV5Site(data.pmhUri, null).requestForSites(Arrays.asList(site));
                        swan.setTag("sandbox");
                        requestSet.addRequest(swan);
                    } else
                        swanList.add(site);
                }
            }

            // All sites without a pmhUri share a single request, and none is sent when there are
            // no such sites.
            if (swanList.size() > 0) {
                SwanV5Site swan = new SwanV5Site(null).requestForSites(swanList);
                swan.setTag("swan");
                requestSet.addRequest(swan);
            }
        }

        requestSet.run(context, new BasicRequestSet.OnCompletionListener() {
            @Override
            public void onRequestCompleted(BasicRequestSet process, int index, BasicRequest.Response response) {
                // A failed response still calls the listener, but with an empty list.
                ArrayList<SitesFromDbModel> sites = new ArrayList<SitesFromDbModel>();
                if (response.isSuccess()) {
                    BasicRequest request = process.getRequestList().get(index);
                    String uri = null;
                    if (request != null) {
                        // Only sandbox requests pass their URL, so only those sites get
                        // uriToUseInActiveSite; swan responses pass null.
                        if (request.getTag() != null && request.getTag().toString().equalsIgnoreCase("sandbox")) {
                            uri = request.getUrl();
                        }
                        sites = parseSiteListResponse(context, response.data, uri);
                    }
                }

                if (mOnCompletionListener != null)
                    mOnCompletionListener.onRequestCompleted(GetSitesInfoProcess.this, sites);
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet process) {
                // parseSiteListResponse skips sites that come back with a pmhUri, so they are
                // collected here instead. Their new data is stored on the model only, so the next
                // getSitesInfo round reads the pmhUri and sends each of them to its own URI.
                ArrayList<SitesFromDbModel> sandBoxSites = new ArrayList<SitesFromDbModel>();

                for (int i = 0, size = process.getResponseList().size(); i < size; i++) {
                    // The response list is keyed by request index, so keyAt turns a position into
                    // the key that get needs.
                    int index = process.getResponseList().keyAt(i);
                    BasicRequest.Response response = process.getResponseList().get(index);

                    // Failed responses are parsed too; anything that does not parse into a site
                    // list is skipped.
                    V5SiteResponse parsedResponse = V5SiteResponse.fromJSON(response.data, V5SiteResponse.class);
                    if (parsedResponse != null && parsedResponse.getSiteList() != null) {
                        for (V5Site site : parsedResponse.getSiteList()) {
                            if (!TextUtils.isEmpty(site.pmhUri)) {
                                SitesFromDbModel sitesFromDbModel = getSite(site.name, site.email);

                                if (sitesFromDbModel != null) {
                                    sitesFromDbModel.setSiteSwanData(site.toJSON().toString());
                                    sandBoxSites.add(sitesFromDbModel);
                                }
                            }
                        }
                    }
                }
                if (sandBoxSites.size() > 0) {
                    GetSitesInfoProcess.this.getSitesInfo(context, sandBoxSites);
                } else if (mOnCompletionListener != null)
                    mOnCompletionListener.onProcessCompleted(GetSitesInfoProcess.this);
            }
        });
    }

    /**
     * Only returned sites without a pmhUri that match siteList are handled. Each gets its
     * active-source URI trimmed to scheme and authority, is serialized, and is written to the
     * model and to the repository. If a panel serial can be extracted, it is stored as well. The
     * model's camera list and days left are then rebuilt from the same data.
     */
    public ArrayList<SitesFromDbModel> parseSiteListResponse(Context context, String result, String uriToUseInActiveSource) {
        V5SiteResponse parsedResponse = V5SiteResponse.fromJSON(result, V5SiteResponse.class);
        SitesRepository repository = getSiteRepository(context);

        ArrayList<SitesFromDbModel> sites = new ArrayList<SitesFromDbModel>();
        if (parsedResponse != null && parsedResponse.getSiteList() != null) {
            for (V5Site site : parsedResponse.getSiteList()) {
                // skip if it's sandbox site
                if (!TextUtils.isEmpty(site.pmhUri)) {
                    continue;
                }

                SitesFromDbModel sitesFromDbModel = getSite(site.name, site.email);
                if (sitesFromDbModel != null) {
                    if (!TextUtils.isEmpty(uriToUseInActiveSource)) {
                        if (!uriToUseInActiveSource.startsWith("http://") && !uriToUseInActiveSource.startsWith("https://"))
                            uriToUseInActiveSource = "http://" + uriToUseInActiveSource;

                        URI uriFormed = URI.create(uriToUseInActiveSource);

                        site.uriToUseInActiveSite = uriFormed.getScheme() + "://" + uriFormed.getAuthority();
                    }

                    String jsonedSite = site.toJSON().toString();

                    sitesFromDbModel.setSiteSwanData(jsonedSite);
                    repository.updateSitePmhDataOnly(jsonedSite, sitesFromDbModel.getId());

                    String serial = UtilsKt.extractPanelSerial(jsonedSite);
                    if (!TextUtils.isEmpty(serial))
                        repository.updateSitePanelSerial(sitesFromDbModel.getId(), serial);

                    // The model is added before its cameras and days left are set, but it is the
                    // same object, so the caller sees those values too.
                    sites.add(sitesFromDbModel);
                    sitesFromDbModel.setCameraFromSwanModelArrayList(SitesFromDbModel.extractCameras(jsonedSite));
                    // A missing daysLeft becomes 1.
                    sitesFromDbModel.setDaysLeft(site.daysLeft != null ? site.daysLeft : 1);
                }
            }
        }

        return sites;
    }

    /**
     * Returns the first site whose user id and email both match ignoring case; a site with a null
     * user id or email never matches.
     */
    SitesFromDbModel getSite(String userName, String email) {
        if (siteList != null) {
            for (SitesFromDbModel site : siteList) {
                if (site.getSiteUserId() != null && site.getSiteEmailId() != null && site.getSiteUserId().equalsIgnoreCase(userName) && site.getSiteEmailId().equalsIgnoreCase(email)) {
                    return site;
                }
            }
        }
        return null;
    }

    public interface OnCompletionListener {
        void onRequestCompleted(GetSitesInfoProcess process, ArrayList<SitesFromDbModel> sites);

        void onProcessCompleted(GetSitesInfoProcess process);
    }
}
