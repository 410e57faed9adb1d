// Stand-in for the Mule runtime class of this name: only what this library calls.
package org.mule.api.security;

import org.mule.api.MuleEvent;

public interface CredentialsAccessor
{

    Object getCredentials(MuleEvent event);

    void setCredentials(MuleEvent event, Object credentials);
}
