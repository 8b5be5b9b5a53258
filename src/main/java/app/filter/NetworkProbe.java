/*
 * Decides whether the device can reach the internet and reports changes in that state. hasInternet
 * first asks the ConnectivityManager for a connected active network, then requires a blocking name
 * lookup to succeed. ConnectivityPoller runs pollTask on its own handler and calls hasInternet.
 * When the result differs from the last value stored in connected, it posts a StatusUpdate to the
 * activity's handler. pollTask reposts itself every intervalMs while thread is non-null, so thread
 * and handler must be assigned before the first post, and any exception in a cycle tears the loop
 * down.
 */
package app.filter;

import app.browser.callbacks.StatusUpdate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.pelrelio.browser.MainActivity;

import java.net.InetAddress;

public final class NetworkProbe {
    /**
     * Public and static, so one array is shared by all callers; final fixes only the reference, so
     * the entries themselves stay writable.
     */
    public static final String[] popularHosts = {
        "google.com", "facebook.com", "amazon.com", "youtube.com", "yahoo.com",
        "ebay.com", "wikipedia.org", "twitter.com", "reddit.com", "go.com",
        "craigslist.org", "live.com", "netflix.com", "pinterest.com", "bing.com",
        "linkedin.com", "imgur.com", "espn.go.com", "walmart.com", "tumblr.com",
        "target.com", "paypal.com", "cnn.com", "chase.com", "instagram.com",
        "bestbuy.com", "blogspot.com", "nytimes.com", "msn.com", "imdb.com",
        "apple.com", "bankofamerica.com", "diply.com", "huffingtonpost.com", "yelp.com",
        "wellsfargo.com", "etsy.com", "weather.com", "wordpress.com", "buzzfeed.com",
        "zillow.com", "kohls.com", "aol.com", "homedepot.com", "foxnews.com",
        "microsoft.com", "comcast.net", "wikia.com", "groupon.com", "macys.com",
        "washingtonpost.com", "outbrain.com", "xfinity.com", "usps.com", "hulu.com",
        "americanexpress.com", "slickdeals.net", "pandora.com", "office.com", "cnet.com",
        "indeed.com", "capitalone.com", "nfl.com", "ups.com", "ask.com",
        "verizonwireless.com", "newegg.com", "usatoday.com", "forbes.com", "dailymail.co.uk",
        "dropbox.com", "att.com", "costco.com", "gfycat.com", "lowes.com",
        "gap.com", "about.com", "tripadvisor.com", "fedex.com", "baidu.com",
        "vice.com", "nordstrom.com", "adobe.com", "bbc.com", "twitch.tv",
        "allrecipes.com", "retailmenot.com", "stackoverflow.com", "citi.com", "sears.com",
        "jcpenney.com", "webmd.com", "nih.gov", "answers.com", "foodnetwork.com",
        "discovercard.com", "cbssports.com", "overstock.com", "businessinsider.com", "office365.com",
        "theguardian.com", "staples.com", "bleacherreport.com", "verizon.com", "github.com",
        "wayfair.com", "salesforce.com", "zulily.com", "wsj.com", "flickr.com",
        "goodreads.com", "realtor.com", "nbcnews.com", "ebates.com", "ancestry.com",
        "wunderground.com", "instructure.com", "people.com", "stackexchange.com", "drudgereport.com",
        "fidelity.com", "southwest.com", "deviantart.com", "thesaurus.com", "intuit.com",
        "woot.com", "pch.com", "soundcloud.com", "force.com", "samsclub.com",
        "ign.com", "qvc.com", "npr.org", "patch.com", "dell.com",
        "accuweather.com", "vimeo.com", "expedia.com", "trulia.com", "ca.gov",
        "swagbucks.com", "spotify.com", "bedbathandbeyond.com", "nypost.com", "aliexpress.com",
        "blackboard.com", "ticketmaster.com", "ikea.com", "feedly.com", "usaa.com",
        "tmz.com", "quora.com", "lifehacker.com", "kayak.com", "reference.com",
        "zappos.com", "gizmodo.com", "slate.com", "faithtap.com", "adp.com",
        "abcnews.go.com", "sephora.com", "cbs.com", "latimes.com", "shutterfly.com",
        "t-mobile.com", "littlethings.com", "glassdoor.com", "bloomberg.com", "cbsnews.com",
        "wikihow.com", "walgreens.com", "usbank.com", "blogger.com", "weebly.com",
        "gamestop.com", "food.com", "time.com", "kickstarter.com", "okcupid.com",
        "aa.com", "weather.gov", "nametests.com", "fandango.com", "engadget.com",
        "steamcommunity.com", "thekitchn.com", "nba.com", "mashable.com", "hp.com",
        "gamefaqs.com", "delta.com", "coupons.com", "eonline.com", "surveymonkey.com",
        "kmart.com", "barnesandnoble.com", "meetup.com", "bhphotovideo.com", "fanduel.com",
        "quizlet.com", "nydailynews.com", "sbnation.com", "nbcsports.com", "bbc.co.uk",
        "ew.com", "nike.com", "rottentomatoes.com", "steampowered.com", "reuters.com",
        "qq.com", "today.com", "mapquest.com", "audible.com", "priceline.com",
        "whitepages.com", "united.com", "myfitnesspal.com", "icloud.com", "forever21.com",
        "theatlantic.com", "microsoftstore.com", "theverge.com", "gawker.com", "houzz.com",
        "mayoclinic.org", "rei.com", "sfgate.com", "lifebuzz.com", "discover.com",
        "pnc.com", "pof.com", "iflscience.com", "popsugar.com", "creditkarma.com",
        "telegraph.co.uk", "airbnb.com", "buzzlie.com", "cnbc.com", "deadspin.com",
        "sina.com.cn", "legacy.com", "thedailybeast.com", "samsung.com", "nextdoor.com",
        "evite.com", "shopify.com", "yellowpages.com", "pcmag.com", "redfin.com",
        "weibo.com", "alibaba.com", "cabelas.com", "battle.net", "foxsports.com",
        "taobao.com", "eventbrite.com", "victoriassecret.com", "theblaze.com", "dealnews.com",
        "cbslocal.com", "cvs.com", "dailymotion.com", "ecollege.com", "gofundme.com",
        "fitbit.com", "instructables.com", "godaddy.com", "babycenter.com", "squarespace.com",
        "llbean.com", "dickssportinggoods.com", "6pm.com", "myway.com", "hsn.com",
        "wired.com", "officedepot.com", "ozztube.com", "usmagazine.com", "match.com",
        "cracked.com", "evernote.com", "box.com", "starbucks.com", "kbb.com",
        "mlb.com", "marriott.com", "si.com", "jezebel.com", "pbs.org",
        "consumerreports.org", "roblox.com", "urbandictionary.com", "kotaku.com", "xbox.com",
        "marketwatch.com", "refinery29.com", "wikimedia.org", "tvguide.com", "politico.com",
        "barclaycardus.com", "abc.go.com", "mint.com", "topix.com", "theblackfriday.com",
        "aarp.org", "hotnewhiphop.com", "yourdailydish.com", "sprint.com", "vox.com",
        "cafemom.com", "nbc.com", "dailykos.com", "azlyrics.com", "autotrader.com",
        "hilton.com", "irs.gov", "monster.com", "mailchimp.com", "webex.com",
        "landsend.com", "wix.com", "usnews.com", "jcrew.com", "jet.com",
        "capitalone360.com", "sharepoint.com", "schwab.com", "ulta.com", "vistaprint.com",
        "rollingstone.com", "biblegateway.com", "gamespot.com", "io9.com", "opentable.com",
        "hm.com", "duckduckgo.com", "chron.com", "photobucket.com", "shareasale.com",
        "directv.com", "avg.com", "oracle.com", "hotels.com", "timewarnercable.com",
        "chicagotribune.com", "ehow.com", "primewire.ag", "abs-cbnnews.com", "salon.com",
        "greatergood.com", "epicurious.com", "fool.com", "patheos.com", "custhelp.com",
        "purdue.edu", "tickld.com", "frys.com", "indiatimes.com", "amazon.co.uk",
        "zendesk.com", "tigerdirect.com", "stubhub.com", "healthcare.gov", "archive.org",
        "qualtrics.com", "ravelry.com", "cars.com", "redbox.com", "jalopnik.com",
        "speedtest.net", "harvard.edu", "slideshare.net", "kinja.com", "nesn.com",
        "michaels.com", "mit.edu", "bodybuilding.com", "edmunds.com", "nhl.com",
        "zergnet.com", "techcrunch.com", "pogo.com", "mozilla.org", "naver.com",
        "giphy.com", "bankrate.com", "msnbc.com", "digitaltrends.com", "fanfiction.net",
        "skype.com", "disney.go.com", "norton.com", "androidcentral.com", "tomshardware.com",
        "thefreedictionary.com", "liveleak.com", "247sports.com", "merriam-webster.com", "wnd.com",
        "earthlink.net", "independent.co.uk", "drugs.com", "rotoworld.com", "nationalgeographic.com",
        "ae.com", "noaa.gov", "arstechnica.com", "thinkgeek.com", "stanford.edu",
        "bizjournals.com", "hootsuite.com", "genius.com", "goodhousekeeping.com", "vanguard.com",
        "ny.gov", "citibankonline.com", "booking.com", "mic.com", "orbitz.com",
        "dominos.com", "medium.com", "wow.com", "urbanoutfitters.com", "douban.com",
        "timeanddate.com", "draftkings.com", "livestrong.com", "livingsocial.com", "cox.net",
        "theonion.com", "marthastewart.com", "comenity.net", "worldlifestyle.com", "disney.com",
        "realsimple.com", "vrbo.com", "playstation.com", "potterybarn.com", "zazzle.com",
        "ksl.com", "tdbank.com", "sourceforge.net", "careerbuilder.com"
    };

    /**
     * Returns true only when both checks pass: a connected active network and a name lookup that
     * yields a non-empty address string. With no transport the lookup is skipped entirely, so the
     * offline case never blocks on DNS.
     */
    public static boolean hasInternet(Context context) {
        boolean hasTransport = false;
        // Any exception from the connectivity service leaves hasTransport false, so a missing
        // service or permission reads as offline.
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network means the system has no default network, which counts as
            // offline here.
            if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isConnected()) {
                hasTransport = true;
            }
        } catch (Exception e) {}

        if (hasTransport) {
            // A connected network only counts if a host name can actually be resolved.
            try {
                // getByName blocks until the lookup finishes or fails, so this method must run off
                // the UI thread, as the poller does on its own handler thread.
                // The system property probe.host names another host to resolve (runs and tests
                // name this machine).
                boolean dnsFailed = InetAddress.getByName(System.getProperty("probe.host", "connectivity-check.example"))
                    .getHostAddress().equals("");
                // A lookup that throws, for instance UnknownHostException when DNS is unreachable,
                // lands in the catch below and returns false; an empty address string is also
                // treated as failure and falls through to false.
                if (!dnsFailed) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        // Reached when there is no connected network or the resolved address string was empty.
        return false;
    }

    /**
     * Polls hasInternet on a background handler and forwards only state changes to the activity's
     * listener; its fields are shared between the thread that starts it and the poll thread.
     */
    public static final class ConnectivityPoller {
        /**
         * Keeps the application context rather than the activity; the probe only needs it to reach
         * the connectivity service.
         */
        public final Context context;
        public final MainActivity.ConnectivityListener listener;
        /**
         * Last reported state. Because it starts at false, nothing is sent while the device stays
         * offline from the start; the first successful probe flips it and posts true.
         */
        public boolean connected = false;
        /**
         * Both stay null until assigned from outside this class; pollTask does nothing while
         * thread is null and falls into its cleanup branch if handler is null.
         */
        public HandlerThread thread = null;
        public Handler handler = null;
        /**
         * Delay in milliseconds from the end of one probe to the next run, since each run reposts
         * itself only after probing; a slow DNS lookup therefore stretches the cycle.
         */
        public final int intervalMs = 2000;

        public ConnectivityPoller(MainActivity activity, MainActivity.ConnectivityListener listener) {
            this.context = activity.getApplicationContext();
            this.listener = listener;
        }

        public final Runnable pollTask = new Runnable() {
            @Override
            public final void run() {
                ConnectivityPoller self = ConnectivityPoller.this;
                try {
                    // Thread.interrupted also clears the current thread's interrupt flag. An
                    // interrupt therefore skips one run, and because that run does not repost
                    // itself, polling ends.
                    if (self.thread != null && !Thread.interrupted()) {
                        boolean nowConnected = NetworkProbe.hasInternet(self.context);
                        // Only changes are reported: a false to true change posts one update, and
                        // later true results post nothing until the state drops again.
                        if (nowConnected != self.connected) {
                            try {
                                // The new state is stored before posting, so if posting throws,
                                // the change is swallowed and not retried until the state flips
                                // again.
                                self.connected = nowConnected;
                                MainActivity.ConnectivityListener ref = self.listener;
                                // StatusUpdate is queued on the activity's handler, so the
                                // listener runs there and not on this poll thread.
                                ref.activity.handler.post(new StatusUpdate(ref, nowConnected, 1));
                            } catch (Exception ignored) {}
                        }
                        Handler h = self.handler;
                        // This repost is what keeps the loop alive; any path that skips it ends
                        // polling.
                        h.postDelayed(self.pollTask, (long) self.intervalMs);
                    }
                } catch (Exception ex) {
                    // Cleanup after any failure in a cycle: interrupting the thread and removing
                    // every pending callback stops the loop.
                    if (self.thread != null) {
                        self.thread.interrupt();
                    }
                    if (self.handler != null) {
                        self.handler.removeCallbacksAndMessages(null);
                        // With handler nulled, a stray later run fails at postDelayed and lands
                        // back here instead of rescheduling.
                        self.handler = null;
                    }
                }
            }
        };
    }
}
