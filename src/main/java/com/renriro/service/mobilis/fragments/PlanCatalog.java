/*
 * Builds a fixed list of MenuItem2 entries whose labels come from string resources, plus a
 * parallel list of their names. The constructor turns a 1-based number into a 0-based index and
 * uses it to take an AppNames entry. It then picks one of four menu builders through loadPlans and
 * derives the name list from the result. addPlan appends to both lists so they stay in step,
 * numbering the new entry one past the last.
 */
package com.renriro.service.mobilis.fragments;

import android.content.res.Resources;

import com.renriro.service.mobilis.AppNames;
import com.renriro.service.mobilis.R;

import java.util.ArrayList;

class PlanCatalog {
    private String operator;
    private Resources resources;
    private ArrayList<MenuItem2> plans;
    private ArrayList<String> planNames;
    /**
     * Stored 0-based, one less than the constructor argument, and 0 in the out-of-range case.
     */
    private int operatorIndex;

    public PlanCatalog(int operatorIndex, Resources resources) {
        // Accepts 1 through appNames.length; for example 2 becomes index 1, which loadPlans maps
        // to postpaidMenu. Zero, negative and larger values take the else branch, which leaves an
        // empty catalog and an empty operator string.
        if (operatorIndex > 0 && operatorIndex <= AppNames.appNames.length) {
            operatorIndex --;

            this.resources = resources;
            this.operator = AppNames.appNames[operatorIndex];
            this.operatorIndex = operatorIndex;

            // resources must be assigned before this call, since every menu builder reads its
            // labels through it.
            plans = loadPlans(operatorIndex);
            planNames = buildPlanNames();
        } else {
            this.resources = resources;
            operator = "";
            plans = new ArrayList<>();
            this.operatorIndex = 0;
            planNames = new ArrayList<>();
        }
    }

    /**
     * Only indices 0 to 3 have a menu. Any other index falls through the switch and returns the
     * empty list made above, so an appNames array longer than four gives empty catalogs for its
     * later entries.
     */
    private ArrayList<MenuItem2> loadPlans(int index) {
        ArrayList<MenuItem2> plans = new ArrayList<>();

        switch (index) {
            case 0:
                plans = elkhadraMenu();
                break;

            case 1:
                plans = postpaidMenu();
                break;

            case 2:
                plans = internetMenu();
                break;

            case 3:
                plans = standardMenu();
                break;
        }
        return plans;
    }

    /**
     * Reads plans, so it must run after loadPlans; names keep the order of the plans they come
     * from.
     */
    private ArrayList<String> buildPlanNames() {
        ArrayList<String> names = new ArrayList<>();

        for (int i = 0; i < plans.size(); i++)
            names.add(plans.get(i).getName());

        return names;
    }

    /**
     * The fourth constructor argument counts up from 0 in list order here as in every builder, and
     * addPlan continues that count from the last item.
     */
    private ArrayList<MenuItem2> standardMenu() {
        ArrayList<MenuItem2> items = new ArrayList<>();
        items.add(new MenuItem2(resources.getString(R.string.voir_credit), "u", "*222#", 0));
        items.add(new MenuItem2(resources.getString(R.string.plan_voix), "u", "*600#", 1));
        items.add(new MenuItem2(resources.getString(R.string.service_client), "a", "888", 2));
        items.add(new MenuItem2(resources.getString(R.string.boite_vocale), "a", "123", 3));
        items.add(new MenuItem2(resources.getString(R.string.flexy), "f", "*610*1*", 4));
        items.add(new MenuItem2(resources.getString(R.string.appel_masquer), "m", "#31#", 5));
        items.add(new MenuItem2(resources.getString(R.string.renvoie_dappel), "re", "", 6));
        items.add(new MenuItem2(resources.getString(R.string.appeler_moi), "ap", "", 7));
        items.add(new MenuItem2(resources.getString(R.string.double_appel), "da", "", 8));
        items.add(new MenuItem2(resources.getString(R.string.mobi_info), "mo", "*620#", 9));
        return items;
    }

    private ArrayList<MenuItem2> internetMenu() {
        ArrayList<MenuItem2> items = new ArrayList<>();
        items.add(new MenuItem2(resources.getString(R.string.voir_credit), "u", "*222#", 0));
        items.add(new MenuItem2(resources.getString(R.string.plan_internet), "u", "*600#", 1));
        items.add(new MenuItem2(resources.getString(R.string.mobi_info), "mo", "*620#", 2));
        return items;
    }

    private ArrayList<MenuItem2> postpaidMenu() {
        ArrayList<MenuItem2> items = new ArrayList<>();
        items.add(new MenuItem2(resources.getString(R.string.voir_minutes_message), "u", "*663#", 0));
        items.add(new MenuItem2(resources.getString(R.string.consomosation_sans_aboonnement), "u", "*668#", 1));
        items.add(new MenuItem2(resources.getString(R.string.plan_internet_postpaye), "u", "*900#", 2));
        items.add(new MenuItem2(resources.getString(R.string.service_client), "a", "666", 3));
        items.add(new MenuItem2(resources.getString(R.string.boite_vocale), "a", "123", 4));
        items.add(new MenuItem2(resources.getString(R.string.appel_masquer), "m", "#31#", 5));
        items.add(new MenuItem2(resources.getString(R.string.renvoie_dappel), "re", "", 6));
        items.add(new MenuItem2(resources.getString(R.string.double_appel), "da", "", 7));
        items.add(new MenuItem2(resources.getString(R.string.mobi_info), "mo", "*620#", 8));
        return items;
    }

    /**
     * Same ten entries as standardMenu except the second, which uses the plan_elkhadra label and
     * "*123#".
     */
    private ArrayList<MenuItem2> elkhadraMenu() {
        ArrayList<MenuItem2> items = new ArrayList<>();
        items.add(new MenuItem2(resources.getString(R.string.voir_credit), "u", "*222#", 0));
        items.add(new MenuItem2(resources.getString(R.string.plan_elkhadra), "u", "*123#", 1));
        items.add(new MenuItem2(resources.getString(R.string.service_client), "a", "888", 2));
        items.add(new MenuItem2(resources.getString(R.string.boite_vocale), "a", "123", 3));
        items.add(new MenuItem2(resources.getString(R.string.flexy), "f", "*610*1*", 4));
        items.add(new MenuItem2(resources.getString(R.string.appel_masquer), "m", "#31#", 5));
        items.add(new MenuItem2(resources.getString(R.string.renvoie_dappel), "re", "", 6));
        items.add(new MenuItem2(resources.getString(R.string.appeler_moi), "ap", "", 7));
        items.add(new MenuItem2(resources.getString(R.string.double_appel), "da", "", 8));
        items.add(new MenuItem2(resources.getString(R.string.mobi_info), "mo", "*620#", 9));
        return items;
    }

    /**
     * Returns the field itself, so items added through it do not reach planNames.
     */
    public ArrayList<MenuItem2> getPlans() {
        return plans;
    }

    /**
     * Precondition: at least one plan must exist, since the new index is read from the last
     * element; on an empty catalog get(-1) throws IndexOutOfBoundsException. Example: a last index
     * of 9 gives the new plan 10.
     */
    public void addPlan(MenuItem2 plan) {
        plan.setIndex(this.getPlans().get(this.getPlans().size() - 1).getIndex() + 1);
        plans.add(plan);
        planNames.add(plan.getName());
    }
}
