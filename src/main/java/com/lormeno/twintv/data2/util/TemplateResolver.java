package com.lormeno.twintv.data2.util;

/**
 * Replaces the $KEY$ tokens of a template, e.g. "zw:channelcatalogs/$CURRENT_SERVICELIST$", with
 * the provider's values. A token the provider answers with null is left as it stands.
 */
public final class TemplateResolver {

    private TemplateResolver() {
    }

    public static String resolve(String template, PlaybackInfoProvider provider) {
        if (template == null || provider == null) {
            return template;
        }
        StringBuilder out = new StringBuilder();
        int pos = 0;
        while (true) {
            int start = template.indexOf('$', pos);
            int end = start < 0 ? -1 : template.indexOf('$', start + 1);
            if (end < 0) {
                out.append(template, pos, template.length());
                return out.toString();
            }
            String value = provider.resolveToken(template.substring(start + 1, end));
            out.append(template, pos, start).append(value != null ? value : template.substring(start, end + 1));
            pos = end + 1;
        }
    }
}
