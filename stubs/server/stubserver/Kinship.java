/*
 * Stand-in for the app's backend and object store, written for the tests and the start run; not
 * the real service. This part keeps the family relations and works out who is whose relative.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.IntFunction;

/**
 * The relations between profiles. The add-relative form says "the new person is the
 * Biological Mother of the viewed profile"; that is kept as one {@link Rel}: a is (kind) of b,
 * with kind parent, sibling, spouse, godparent, godsibling or other. Parents, children, siblings
 * and spouses are then derived: siblings share parents, the other parent of one's child is a
 * spouse.
 */
final class Kinship {

    static final class Rel {
        final int a, b;
        final String kind, prefix; // prefix: "Biological", "Adoptive", "Step", ...; for "other" the whole label

        Rel(int a, int b, String kind, String prefix) {
            this.a = a;
            this.b = b;
            this.kind = kind;
            this.prefix = prefix;
        }
    }

    /** Names of relations two or more steps away: P parent, C child, S sibling, M spouse. Male|Female. */
    private static final Map<String, String> TERMS = new HashMap<>();

    static {
        String[] t = {"P", "Father|Mother", "C", "Son|Daughter", "S", "Brother|Sister", "M", "Husband|Wife",
                "PP", "Grandfather|Grandmother", "CC", "Grandson|Granddaughter",
                "PPP", "Great-Grandfather|Great-Grandmother", "CCC", "Great-Grandson|Great-Granddaughter",
                "PS", "Uncle|Aunt", "PPC", "Uncle|Aunt", "PSM", "Uncle|Aunt", "PPS", "Granduncle|Grandaunt",
                "SC", "Nephew|Niece", "SCC", "Grandnephew|Grandniece", "PSC", "Cousin|Cousin", "PPCC", "Cousin|Cousin",
                "PM", "Stepfather|Stepmother", "MC", "Stepson|Stepdaughter",
                "MP", "Father-in-law|Mother-in-law", "MS", "Brother-in-law|Sister-in-law",
                "SM", "Brother-in-law|Sister-in-law", "CM", "Son-in-law|Daughter-in-law"};
        for (int i = 0; i < t.length; i += 2) TERMS.put(t[i], t[i + 1]);
    }

    final List<Rel> rels = new ArrayList<>();

    /**
     * Records that person relative is {@code label} of person anchor, e.g. "Biological Mother",
     * "Adopted son", "Husband", "God Father". Returns the gender the label implies ("M", "F", or ""
     * if none).
     */
    String add(int relative, int anchor, String label) {
        String[] w = label.trim().replace('-', ' ').split("\\s+");
        String term = w[w.length - 1].toLowerCase(Locale.ROOT);
        String prefix = capitalize(String.join(" ", Arrays.copyOf(w, w.length - 1)));
        boolean god = prefix.equals("God");
        switch (term) {
            case "father": case "mother":
                rels.add(new Rel(relative, anchor, god ? "godparent" : "parent", prefix));
                break;
            case "son": case "daughter":
                rels.add(new Rel(anchor, relative, god ? "godparent" : "parent", prefix.equals("Adopted") ? "Adoptive" : prefix));
                break;
            case "brother": case "sister":
                rels.add(new Rel(relative, anchor, god ? "godsibling" : "sibling", prefix));
                break;
            case "husband": case "wife":
                rels.add(new Rel(relative, anchor, "spouse", prefix));
                break;
            default:
                rels.add(new Rel(relative, anchor, "other", label.trim()));
                return "";
        }
        return "father son brother husband".contains(term) ? "M" : "F";
    }

    boolean directlyRelated(int x, int y) {
        for (Rel r : rels) if ((r.a == x && r.b == y) || (r.a == y && r.b == x)) return true;
        return false;
    }

    void remove(int p) {
        rels.removeIf(r -> r.a == p || r.b == p);
    }

    /** p and everyone linked to p through any chain of relations; p first. */
    Set<Integer> family(int p) {
        return familyWithout(p, -1);
    }

    /** Like {@link #family} but never passing through {@code skip}. */
    Set<Integer> familyWithout(int p, int skip) {
        Set<Integer> seen = new LinkedHashSet<>(List.of(p));
        List<Integer> queue = new ArrayList<>(seen);
        for (int i = 0; i < queue.size(); i++) {
            for (int n : linked(queue.get(i))) {
                if (n != skip && seen.add(n)) queue.add(n);
            }
        }
        return seen;
    }

    private Set<Integer> linked(int p) {
        Set<Integer> s = new LinkedHashSet<>();
        for (Rel r : rels) {
            if (r.a == p) s.add(r.b);
            if (r.b == p) s.add(r.a);
        }
        return s;
    }

    private Set<Integer> direct(int p, String kind, boolean pIsB) {
        Set<Integer> s = new LinkedHashSet<>();
        for (Rel r : rels) {
            if (!r.kind.equals(kind)) continue;
            if (r.b == p && pIsB) s.add(r.a);
            if (r.a == p && !pIsB) s.add(r.b);
        }
        return s;
    }

    private Set<Integer> directSiblings(int p) {
        Set<Integer> s = direct(p, "sibling", true);
        s.addAll(direct(p, "sibling", false));
        return s;
    }

    /** Recorded parents, plus the recorded parents of recorded siblings. */
    Set<Integer> parents(int p) {
        Set<Integer> s = direct(p, "parent", true);
        for (int sib : directSiblings(p)) s.addAll(direct(sib, "parent", true));
        s.remove(p);
        return s;
    }

    Set<Integer> children(int p) {
        Set<Integer> s = new LinkedHashSet<>();
        for (int id : ids()) if (parents(id).contains(p)) s.add(id);
        return s;
    }

    Set<Integer> siblings(int p) {
        Set<Integer> s = directSiblings(p);
        Set<Integer> mine = parents(p);
        if (!mine.isEmpty()) {
            for (int id : ids()) if (!Collections.disjoint(parents(id), mine)) s.add(id);
        }
        s.remove(p);
        return s;
    }

    /** Recorded spouses, plus the other parents of one's children. */
    Set<Integer> spouses(int p) {
        Set<Integer> s = direct(p, "spouse", true);
        s.addAll(direct(p, "spouse", false));
        for (int c : children(p)) s.addAll(parents(c));
        s.remove(p);
        return s;
    }

    private Set<Integer> ids() {
        Set<Integer> s = new LinkedHashSet<>();
        for (Rel r : rels) {
            s.add(r.a);
            s.add(r.b);
        }
        return s;
    }

    private Set<Integer> step(int p, char s) {
        switch (s) {
            case 'P': return parents(p);
            case 'C': return children(p);
            case 'S': return siblings(p);
            case 'M': return spouses(p);
            default: return linked(p); // G: god-relations and other labels
        }
    }

    /**
     * Everyone in root's family, root first, each with {relation to root, generation}: the
     * generation counts parents as -1 and children as +1 from root. gender gives "M"/"F" for an id.
     */
    LinkedHashMap<Integer, Object[]> relatives(int root, IntFunction<String> gender) {
        LinkedHashMap<Integer, String> path = new LinkedHashMap<>();
        Map<Integer, Integer> gen = new HashMap<>();
        path.put(root, "");
        gen.put(root, 0);
        List<Integer> queue = new ArrayList<>(List.of(root));
        for (int i = 0; i < queue.size(); i++) {
            int x = queue.get(i);
            for (char s : "PCSMG".toCharArray()) {
                for (int y : step(x, s)) {
                    if (path.containsKey(y)) continue;
                    path.put(y, path.get(x) + s);
                    gen.put(y, gen.get(x) + (s == 'P' ? -1 : s == 'C' ? 1 : 0));
                    queue.add(y);
                }
            }
        }
        LinkedHashMap<Integer, Object[]> out = new LinkedHashMap<>();
        for (Map.Entry<Integer, String> e : path.entrySet()) {
            int y = e.getKey();
            boolean female = "F".equals(gender.apply(y));
            String name = y == root ? "self" : directLabel(root, y, female);
            if (name == null) {
                String t = e.getValue().contains("G") ? null : TERMS.get(e.getValue());
                name = t == null ? "Relative" : t.split("\\|")[female ? 1 : 0];
            }
            out.put(y, new Object[]{name, gen.get(y)});
        }
        return out;
    }

    /** What y is to x when a relation between them was recorded, e.g. "Biological Mother"; else null. */
    String directLabel(int x, int y, boolean female) {
        for (Rel r : rels) {
            boolean yIsA = r.a == y && r.b == x;
            if (!yIsA && !(r.a == x && r.b == y)) continue;
            switch (r.kind) {
                case "parent": return yIsA ? parentWord(r.prefix, female) : childWord(r.prefix, female);
                case "godparent": return yIsA ? parentWord("God", female) : childWord("God", female);
                case "sibling": case "godsibling": return join(r.prefix, female ? "Sister" : "Brother");
                case "spouse": return female ? "Wife" : "Husband";
                default: return yIsA ? r.prefix : "Relative";
            }
        }
        return null;
    }

    /**
     * The groups that FBViewTreeJsonClass names, for root r: each a set of profile ids, except
     * siblingsSpouses, which is one set per sibling in the order of "siblings".
     */
    Map<String, Object> groups(int r) {
        Set<Integer> par = parents(r), gp = all(par, this::parents), gpSib = all(gp, this::siblings);
        Set<Integer> parSib = all(par, this::siblings), sib = siblings(r), kids = children(r);
        Set<Integer> sibKids = all(sib, this::children);
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("grandparents", gp);
        g.put("grandparentSiblings", gpSib);
        g.put("grandparentSiblingSpouses", all(gpSib, this::spouses));
        g.put("grandparentSiblingChildren", all(gpSib, this::children));
        g.put("grandparentChildren", all(gp, this::children));
        g.put("parents", par);
        g.put("parentssblings", parSib);
        g.put("parentssblingSpouses", all(parSib, this::spouses));
        g.put("parentssblingChildren", all(parSib, this::children));
        g.put("parentChildren", all(par, this::children));
        g.put("spouses", spouses(r));
        g.put("siblings", sib);
        List<Set<Integer>> sibSpouses = new ArrayList<>();
        for (int s : sib) sibSpouses.add(spouses(s));
        g.put("siblingsSpouses", sibSpouses);
        g.put("siblingsChildren", sibKids);
        g.put("childrens", kids);
        g.put("childrensSpouses", all(kids, this::spouses));
        g.put("childrenChildren", all(kids, this::children));
        g.put("siblingsChildrenSpouse", all(sibKids, this::spouses));
        for (Object v : g.values()) {
            if (v instanceof Set) ((Set<?>) v).remove(r);
            else for (Set<Integer> s : sibSpouses) s.remove(r);
        }
        return g;
    }

    private static Set<Integer> all(Set<Integer> from, Function<Integer, Set<Integer>> f) {
        Set<Integer> s = new LinkedHashSet<>();
        for (int x : from) s.addAll(f.apply(x));
        return s;
    }

    private static String parentWord(String prefix, boolean female) {
        String t = female ? "Mother" : "Father";
        return prefix.equals("Step") ? "Step-" + t : join(prefix, t);
    }

    private static String childWord(String prefix, boolean female) {
        return join(prefix.equals("Adoptive") ? "Adopted" : prefix, female ? "Daughter" : "Son");
    }

    private static String join(String prefix, String term) {
        return prefix.isEmpty() ? term : prefix + " " + term;
    }

    private static String capitalize(String s) {
        StringBuilder b = new StringBuilder();
        for (String w : s.trim().split("\\s+")) {
            if (w.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1).toLowerCase(Locale.ROOT));
        }
        return b.toString();
    }
}
