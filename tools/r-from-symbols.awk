# Writes a library's R.java (package `pkg`) with the app's final ids, as AGP does:
# awk -v pkg=P -f r-from-symbols.awk <app R.txt> <library R.txt>
FNR == NR { key = $2 " " $3; $1 = $2 = $3 = ""; sub(/^ +/, ""); val[key] = $0; next }
{
  key = $2 " " $3
  if (!(key in val) || seen[key]++) next
  if (!(($2) in types)) { types[$2] = 1; order[++n] = $2 }
  body[$2] = body[$2] "    public static final " $1 " " $3 " = " val[key] ";\n"
}
END {
  print "package " pkg ";\n\npublic final class R {"
  for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
  print "}"
}
