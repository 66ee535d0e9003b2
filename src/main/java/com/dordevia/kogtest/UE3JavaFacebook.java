/*
 * Wraps the Facebook SDK session for the game: logging in, fetching the user's profile and
 * friends, and sending Graph requests. Every result is passed to UE3JavaApp's native callbacks on
 * the UI thread. Init must run first, because it stores the activity and builds the status
 * callback that OnAppStart attaches to the active session and OnAppStop detaches. Authorize opens
 * a session with a fixed permission list and reports the user once the session is open. The status
 * callback, while attached, also asks for publish permission if it is missing and loads the
 * friends list.
 */
package com.dordevia.kogtest;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UE3JavaFacebook 
{

    private UE3JavaApp mGameActivity = null;
    private SessionStatusCallback mStatusCallback = null;
    private boolean mAuthorized = false;
    /**
     * The status callback writes mAuthorized through this static instance, so it must be assigned
     * before a session opens.
     */
    public static UE3JavaFacebook FacebookSupport;
    protected class SessionStatusCallback implements Session.StatusCallback        
    {
        public void call (final Session session, final SessionState state, Exception exception)
        {
            // A null session carries at most an error, which is logged; nothing is reported to the
            // game.
            if ( session == null )
            {
                if (exception != null)
                {
                    Logger.ReportException("Error occurred: ", exception );
                }
                return;
            }
            
            // Any other state, such as a closed or failed login, is ignored here.
            if ( state == SessionState.OPENED )
            {
                final String myAccessToken = session.getAccessToken();
                List<String> permissions = session.getPermissions();
                // Without publish permission, request it now
                if (!permissions.contains("publish_actions")) 
                {
                    // The callback ends here after asking for the permission. The profile and
                    // friends are loaded only on a later call in which the session already holds
                    // publish_actions.
                    session.requestNewPublishPermissions( new Session.NewPermissionsRequest(mGameActivity, Arrays.asList("publish_actions")) );
                } else {
                    Request.executeMeRequestAsync(session, new Request.GraphUserCallback()            
                    {
                        @Override
                        public void onCompleted(GraphUser user, Response response)
                        {
                            if ( user != null )
                            {
                                final String myUserId = user.getId();
                                final String name = user.getName();
                              
                                FacebookSupport.mAuthorized = true;
                                mGameActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        UE3JavaApp.NativeCallback_FBSaveUserInfo(myUserId, name, myAccessToken);
                                        UE3JavaApp.NativeCallback_FBAuthorizationDone();
                                    }
                                });
                            }
                            else
                            {
                                FacebookSupport.mAuthorized = false;
                            }
                            // The friends request is posted whether or not the profile lookup
                            // returned a user, and it uses whatever session is active at that
                            // point.
                            mGameActivity.runOnUiThread(new Runnable() {                                                             
                                    @Override
                                    public void run()
                                    {                                 
                                        Request.executeMyFriendsRequestAsync(Session.getActiveSession(),new Request.GraphUserListCallback()
                                        {                                                           
                                            @Override                               
                                            public void onCompleted(List<GraphUser> users, Response response)
                                            {      
                                                // Only an error-free, non-null list is reported; on
                                                // error the game gets no friends callback.
                                                if ( null == response.getError() && users != null )
                                                {   
                                                    // name[i] and id[i] describe the same friend. For
                                                    // example, three friends fill indexes 0 to 2 of both
                                                    // arrays.
                                                    final String [] name = new String[users.size()];   
                                                    final String [] id   = new String[users.size()];
                                                    for (int i = 0; i < users.size(); i++)
                                                    {
                                                        name[i] = users.get(i).getName();
                                                        id[i] = users.get(i).getId();
                                                    }                                            
                                                    mGameActivity.runOnUiThread(new Runnable() {                                                             
                                                        @Override
                                                        public void run()
                                                        {
                                                            UE3JavaApp.NativeCallback_FBSaveFriendsList( id, name );
                                                        }
                                                    });                                                
                                                }    
                                            }
                                        });
                                 }
                             });
                        }
                    });
                }
            }
        }              
    }

    public void Init( UE3JavaApp InActivity )
    {
        mGameActivity = InActivity;
        // Without this, OnAppStart and OnAppStop skip the callback, and the status callback never
        // runs.
        mStatusCallback = new SessionStatusCallback();
    }

    public void OnAppCreate( Bundle SavedInstanceState )
    {
    }

    public void OnAppSaveInstanceState( Bundle outState )
    {
    }

    public void OnAppActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Forward Activity Facebook on activity result to let it handle callbacks 
        if ( Session.getActiveSession() != null )
        {
            // The SDK completes login and permission screens that return to the activity through
            // this call.
            Session.getActiveSession().onActivityResult( mGameActivity, requestCode, resultCode, data );
        }
    }

    public void OnAppStart()
    {
        if ( Session.getActiveSession() != null && mStatusCallback != null )
        {
            // Paired with OnAppStop, so the callback is attached only while the activity is
            // started.
            Session.getActiveSession().addCallback( mStatusCallback );
        }

    }

    public void OnAppStop()
    {
        if ( Session.getActiveSession() != null && mStatusCallback != null )
        {
            Session.getActiveSession().removeCallback( mStatusCallback );
        }

    }    

    public void Authorize(final String AppId)
    {
        Logger.LogOut("============FB Authorize run: " + AppId);
        List<String> permissions = new ArrayList< String >();
        permissions.add("user_friends");
        permissions.add("user_likes");
        permissions.add("publish_actions");     
        permissions.add("public_profile");        
        permissions.add("read_friendlists");
        // Passing true allows the SDK to show its login screen. The permissions above are asked
        // for at this login.
        Session.openActiveSession(mGameActivity, true, permissions, new Session.StatusCallback()
        {
            @Override
            public void call(final Session session, SessionState state, Exception exception)
            {
                // Only the login itself is answered, not its opening, failure or later token updates
                if ( state != SessionState.OPENED )
                {
                    return;
                }
                final String accessToken = session.getAccessToken();
                
                Request.newMeRequest(session, new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(GraphUser user, Response response)
                    {                                                    
                    if (user != null)
                        {
                            Logger.LogOut("FB Authorized as: " + user.getName());                            
                            final String id = user.getId();
                            // This path reports the first name, whereas the status callback
                            // reports the full name.
                            final String name = user.getFirstName();
                            mGameActivity.runOnUiThread(new Runnable() {
                                                                   
                                @Override
                                public void run()
                                {
                                    UE3JavaApp.NativeCallback_FBSaveUserInfo(id, name, accessToken);
                                    UE3JavaApp.NativeCallback_FBAuthorizationDone();                                
                                }
                            });                            
                        }
                    }
                    
                }).executeAsync();
            }
        });
    }

    public boolean IsAuthorized()
    {
        Session AuthSession = Session.getActiveSession();
        // Authorization is read from the active session's open state, not from mAuthorized.
        return AuthSession != null && AuthSession.isOpened();
    }

    public void OpenDialog(String Action, String[] KeysAndParams )
    {
        Session session = Session.getActiveSession();
        Logger.LogOut("GettingPermissions");
        // Action is ignored as well, and with no active session nothing happens.
        if ( session != null )
        {
            //not using keysandparams
            session.requestNewPublishPermissions(new Session.NewPermissionsRequest(mGameActivity, Arrays.asList("publish_actions", "user_friends", "user_likes")));
        }
        
        
    }
    
    public void SendGraphRequest(final String GraphRequestString, final String[] keys, final String[] values)
    {
        // When not authorized, nothing is sent and the game gets no response callback.
        if ( IsAuthorized() )
        {
            mGameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() 
                {
                    try
                    {
                        Bundle params = new Bundle();
                        // keys and values are paired by index, so values needs at least
                        // keys.length entries. For example, keys {fields} with values {id,name}
                        // give one parameter, fields=id,name.
                        for (int i = 0; i < keys.length; i++) {
                            params.putString(keys[i], values[i]);
                        }
                        Request myRequest = new Request(Session.getActiveSession(), GraphRequestString, params,null, new Request.Callback()
                        {
                            @Override
                            public void onCompleted(Response response)
                            {
                                Logger.LogOut("Graph method complete: " + response.toString() );
                                // A failed request has no graph object; report it as an empty response
                                GraphObject ResponseObject = response.getGraphObject();
                                final String FinalResponse = ResponseObject != null ? ResponseObject.getInnerJSONObject().toString() : "";
                                mGameActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run()
                                    {                                    
                                        // The success flag means only that the text is non-empty,
                                        // so a response without a graph object reports false with
                                        // an empty string.
                                        UE3JavaApp.NativeCallback_FBGraphResponse(FinalResponse, !FinalResponse.isEmpty());
                                    }
                                });
                            }
                        });                    
                        myRequest.executeAsync();
                    } catch (Exception e) {
                        // Exceptions, such as a missing value for a key, are only printed, and the
                        // game then gets no callback.
                        e.printStackTrace();
                    }               
                };
            });

        }
        
    }    

    public void Disconnect()
    {
        // Clearing the token information means the next Authorize has to log in again instead of
        // reusing a cached token.
        mAuthorized = false;
        if ( Session.getActiveSession() != null )
        {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
    }
}
