// Stand-in for the host's API: the context a web item or condition is evaluated in.
package com.atlassian.confluence.plugin.descriptor.web;

public interface WebInterfaceContext {
}
