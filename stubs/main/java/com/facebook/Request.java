// Stand-in for the Facebook SDK (a sign-in service). Requests are answered in the background from the graph
// in graph.json beside this file; the callback runs on the main thread. An unknown path, or a session that
// is not open, answers an error and no graph object.
package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Request
{
    public interface Callback
    {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback
    {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback
    {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Callback callback;

    /**
     * parameters and httpMethod are ignored here; the SDK sends them with the request.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
    {
        this.session = session;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback)
    {
        return new Request(session, "me", null, HttpMethod.GET, response -> {
            GraphObject me = response.getGraphObject();
            callback.onCompleted(me != null ? new GraphUser(me.getInnerJSONObject()) : null, response);
        });
    }

    public static void executeMeRequestAsync(Session session, GraphUserCallback callback)
    {
        newMeRequest(session, callback).executeAsync();
    }

    public static void executeMyFriendsRequestAsync(Session session, final GraphUserListCallback callback)
    {
        new Request(session, "me/friends", null, HttpMethod.GET, response -> {
            List<GraphUser> friends = null;
            if (response.getGraphObject() != null)
            {
                friends = new ArrayList<GraphUser>();
                JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++)
                {
                    friends.add(new GraphUser(data.optJSONObject(i)));
                }
            }
            callback.onCompleted(friends, response);
        }).executeAsync();
    }

    /**
     * Returns nothing here, where the SDK returns the RequestAsyncTask it starts.
     */
    public void executeAsync()
    {
        new AsyncTask<Void, Void, Response>()
        {
            @Override
            protected Response doInBackground(Void... nothing)
            {
                return answer();
            }

            @Override
            protected void onPostExecute(Response response)
            {
                if (callback != null)
                {
                    callback.onCompleted(response);
                }
            }
        }.execute();
    }

    private Response answer()
    {
        if (session == null || !session.isOpened())
        {
            return new Response(null, new FacebookRequestError("An active access token must be used to query information."));
        }
        try (InputStream in = Request.class.getResourceAsStream("graph.json"))
        {
            JSONObject node = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optJSONObject(graphPath);
            if (node == null)
            {
                return new Response(null, new FacebookRequestError("Unknown path components: /" + graphPath));
            }
            return new Response(new GraphObject(node), null);
        }
        catch (IOException | JSONException e)
        {
            return new Response(null, new FacebookRequestError(e.toString()));
        }
    }
}
