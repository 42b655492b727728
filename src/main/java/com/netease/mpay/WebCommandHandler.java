package com.netease.mpay;

import android.support.v4.app.FragmentActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class WebCommandHandler {

    private ResultReturner navigator;
    private boolean goBackEnabled;
    private boolean initialized;

	public static boolean isJsCommand(String urlStr) {
		return urlStr != null && urlStr.startsWith("mpayjs://");
	}

	public static boolean isMpayUrl(String urlStr) {
		return urlStr != null && urlStr.startsWith("mpay://");
	}
	
	/**
	 * Returns null for a null query, for any pair without '=', or on a decoding error; e.g.
	 * "redirect=2&x=a%20b" gives {redirect=2, x=a b}, while "a=1&b" gives null. A repeated key
	 * keeps its last value.
	 */
	private Map parseQuery(String query) {
		if (query != null) {
			Map paramsMap = new HashMap();
			String[] paramsArr = query.split("&");
			for (String pairs : paramsArr) {
				int pos = pairs.indexOf("=");
				if (pos < 0) {
					return null;
				} else {
					try {
						paramsMap.put(
								URLDecoder.decode(pairs.substring(0, pos),
										"UTF-8"),
								URLDecoder.decode(pairs.substring(pos + 1),
										"UTF-8"));
					} catch (UnsupportedEncodingException e) {
						LogUtil.logMessage("parse query string for url-js-command failed.");
						return null;
					}
				}
			}
			return paramsMap;
		} else {
			return null;
		}
	}

	private boolean handleErrorsCommand(String command) {
		if (command.equals("error_id_token")) {
			this.handleIdTokenError();
			return true;
		} else {
			LogUtil.logMessage(command + " : command name is invalid");
			return false;
		}
		
	}

	private boolean handlePayCommand(String rawCommand) {
		String command;
		Map query;
        
		// Text after the first '?' is parsed as the query.
		int pos = rawCommand.indexOf("?");
		if (pos < 0) {
			command = rawCommand;
			query = null;
		} else {
			command = rawCommand.substring(0, pos);
			query = parseQuery(rawCommand.substring(pos + 1));
		}
		// success must have no query; failure and unknown need a numeric redirect, e.g.
		// failure?redirect=3 calls redirectAfterFailure(3). A missing redirect key makes
		// parseInt(null) throw NumberFormatException, so false is returned.
		if (command.equals("success") && query == null) {
			this.handleSuccess();
			return true;
		} else if (command.equals("failure")) {
			if (query == null) return false;
			int redirect;
			try {
				redirect = Integer.parseInt((String) query.get("redirect"));
			} catch (NumberFormatException e) {
				return false;
			}
			this.redirectAfterFailure(redirect);
			return true;
		} else if (command.equals("unknown")) {
			if (query == null) return false;
			int redirect;
			try {
				redirect = Integer.parseInt((String) query.get("redirect"));
			} catch (NumberFormatException e) {
				return false;
			}
			this.redirectAfterUnknown(redirect);
			return true;
		} else {
			return false;
		}
		
	}

	/**
	 * Only go_back?enable=true or enable=false is accepted; anything else returns false and leaves
	 * the flag unchanged.
	 */
	private boolean handleNavCommand(String rawCommand) {
		int pos = rawCommand.indexOf("?");
		if (pos < 0) {
			return false;
		} else {
			String command = rawCommand.substring(0, pos);
			Map query = parseQuery(rawCommand.substring(pos + 1));
			if (command.equals("go_back") && query != null) {
				String enablePredicate = (String) query.get("enable");
				if (enablePredicate == null) {
					return false;
				} else {
					if (enablePredicate.equals("true")) {
						this.setGoBackEnabled(true);
					} else if (enablePredicate.equals("false")) {
						this.setGoBackEnabled(false);
					} else {
						return false;
					}
				}
			} else {
				return false;
			}
		}
		
		return true;
	}

    /**
     * Needs ?code=<integer>; a missing or non-numeric code yields null.
     */
    private LoginOption parseOauthFailure(String rawQuery) {
    	int pos = rawQuery.indexOf("?");
    	if (pos < 0) {
    		return null;
    	} else {
    		Map query = parseQuery(rawQuery.substring(pos + 1));
    		if (query == null) return null;
    		String code = (String)query.get("code");
    		if (code == null) {
    			return null;
    		} else {
    			LoginOption result = null;
    			try {
    				result = new LoginOption(this, Integer.valueOf(code));
    			} catch (NumberFormatException e) {
    			}
    			return result;
    		}
    	}
    }

    private LoginOption parseOauthSuccess(String rawQuery) {
    	int pos = rawQuery.indexOf("?");
    	if (pos < 0) {
    		return null;
    	} else {
    		Map query = parseQuery(rawQuery.substring(pos + 1));
    		if (query == null) return null;
    		String loginId = (String)query.get("id");
    		String token = (String)query.get("token");
    		String displayUsername = (String)query.get("display_username");
    		String loginType = (String)query.get("login_type");
            String bindUserId = (String)query.get("bind_user_id");
    		// id, token, display_username and a numeric login_type are required; bind_user_id may
    		// be absent and is passed as null.
    		if (    loginId == null
    			 || token == null
    			 || displayUsername == null
    			 || loginType == null) {
    			return null;
    		} else {
    			LoginOption result = null;
    			try {
    				result = new LoginOption(this, loginId, token, displayUsername, 
                                Integer.valueOf(loginType), bindUserId);
    			} catch (NumberFormatException e) {
    			}
    			return result;
    		}
    	}
    }

    public void handleSuccess() {
    	this.navigator.finishWithSuccess();
    }

    public void redirectAfterFailure(int redirect) {
    	this.navigator.finishWithState(redirect);
    }

    public void setGoBackEnabled(boolean predicate) {
    	if (predicate) this.goBackEnabled = true;
    	else this.goBackEnabled = false;
    }

    public void handleIdTokenError() {
    	this.navigator.finishWithCancel();
    }

    public void redirectAfterUnknown(int redirect) {
    	this.navigator.finishWithFailure(redirect);
    }

    public WebCommandHandler(FragmentActivity activity) {
    	this.navigator = new ResultReturner(activity);
    	this.goBackEnabled = false;
    	this.initialized = false;
    }

	public boolean handleJsCommand(String urlStr) {
		if (urlStr == null) {
			return false;
		} else if (!isJsCommand(urlStr)) {
			return false;
		}
		
        String[] parsed = urlStr.substring("mpayjs://".length()).split("/");
        if (parsed.length < 2) {
        	LogUtil.logMessage(urlStr + " incomplete");
        	return false;
        }
        String commandType = parsed[0];
        String rawCommand = parsed[1];
        // a recognized command type counts as handled, whatever the command's own result
        if (commandType.equals("errors")) {
        	handleErrorsCommand(rawCommand);
        	return true;
        }
        if (commandType.equals("pay")) {
        	handlePayCommand(rawCommand);
        	return true;
        } else if (commandType.equals("nav")) {
        	handleNavCommand(rawCommand);
        	return true;
		}
        LogUtil.logMessage(urlStr + " : command type is invalid");
        return false;
	}
	

	public LoginOption parseOauthResult(String urlStr) {
		if (urlStr == null) {
			return null;
		} else if (!isJsCommand(urlStr)) {
			return null;
		} 
		String[] parsed = urlStr.substring("mpayjs://".length()).split("/");
		// Accepted shapes are oauth/failure?... and oauth/weibo or oauth/urs followed by
		// failure?... or success?...; every other shape returns null.
		if (parsed.length < 2 || !parsed[0].equals("oauth")) { 
			return null;
		}
		if (parsed.length == 2 && parsed[1].startsWith("failure")) {
			return parseOauthFailure(parsed[1]);
		}
		if (    parsed.length == 3
		     && (   parsed[1].equals("weibo")
			     || parsed[1].equals("urs"))) {
			if (parsed[2].startsWith("failure")) {
				return parseOauthFailure(parsed[2]);
			} else if (parsed[2].startsWith("success")) {
				return parseOauthSuccess(parsed[2]);
			}
		}
		return null;
	}

	public boolean isGoBackEnabled() {
		return this.goBackEnabled;
	}

	public boolean isInitialized() {
		return this.initialized;
	}

	public boolean isLoginFailedUrl(String urlStr) {
		if (urlStr != null && isMpayUrl(urlStr)) {
			String command = urlStr.substring("mpay://".length());
			if (command.startsWith("login-failed")) {
				return true;
			}
		}
		
		return false;
	}

	public String parseLoginFailedCode(String urlStr) {
        String rawCommand = null;
        try {
        	int pos = urlStr.indexOf("?");
        	if (pos < 0) {
        		rawCommand = urlStr.substring(("mpay://").length() + "login-failed".length() + 1);
        	} else {
        		rawCommand = urlStr.substring(("mpay://").length() + "login-failed".length() + 1, pos);
        	}
        } catch (IndexOutOfBoundsException e) {
            rawCommand = null;
        }
        
        return rawCommand;
	}
	
    public String getQueryString(String urlStr)
    {
    	urlStr = urlStr.substring("mpay://".length());
    	int pos = urlStr.indexOf("?");
    	if (pos < 0) {
    		return null;
    	}
    	else {
    		return urlStr.substring(pos + 1);
    	}
    }
	
}
