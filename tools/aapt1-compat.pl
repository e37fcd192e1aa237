# Rewrites aapt2-era values XML of an AAR so that aapt v1 accepts it (run with perl -pi).
# <id name="x"/> -> <item type="id" name="x"/>; no format on android: attrs inside declare-styleable.
s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
s{<attr format="[^"]*" name="(android:[^"]+)"\s*/>}{<attr name="$1"/>}g;
s{<attr name="(android:[^"]+)" format="[^"]*"\s*/>}{<attr name="$1"/>}g;
