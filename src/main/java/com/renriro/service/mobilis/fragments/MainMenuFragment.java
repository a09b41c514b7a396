/*
 * Builds the main menu list and carries out whatever a tapped entry asks for. onCreateView loads a
 * PlanCatalog through MenuLoader and shows its plans in a RecyclerView; each tap sends a MenuItem2
 * to openMenuItem, which switches on its mode string to dial a code or number, push another
 * fragment onto frame_layout, open a page in a custom tab or open a Play Store listing. Dialing
 * without CALL_PHONE requests it with a code derived from the item's index, and
 * onRequestPermissionsResult maps that code back to a list position to reopen the same item.
 * Destroying this fragment finishes the host activity.
 */
package com.renriro.service.mobilis.fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renriro.service.mobilis.R;
import com.renriro.service.mobilis.fragments.flexy.FlexyFragment;

import java.util.ArrayList;
import java.util.List;

public class MainMenuFragment extends Fragment {

    /**
     * Loaded in onCreateView; the adapter, the tap handler and the permission callback all index
     * getPlans() of this catalog, so their positions must agree.
     */
    PlanCatalog menuList;
    View rootView;
    private Context context;

    /**
     * Any mode not listed in the switch is ignored.
     */
    private void openMenuItem(MenuItem2 item) {

        String mode = item.getMode();

        switch (mode) {
            case "u":
            case "mo":
                // The item's index doubles as the permission request code; the retry reads
                // getPlans().get(code), so the index must equal the item's position in the list.
                dialCode(item.getCode(), item.getIndex());
                break;

            case "f":
                showFlexyFragment(item.getCode());
                break;

            case "a":
                // The number is dialed as given; index + 100 becomes the request code.
                dialNumber(item.getCode(), item.getIndex());
                break;

            case "da":
                showDoubleCallFragment();
                break;

            case "ap":
                showCallMeFragment();
                break;

            case "re":
                showRenvoiFragment();
                break;

            case "m":
                showHideFragment();
                break;

            case "r":
                openUrlInChromeTab(item.getCode());
                break;

            case "ra":
                openPlayStore(item.getCode());
                break;
            case "rac":
                showRacidiFragment();
                break;

        }
    }

    /**
     * Unlike dialCode, '#' characters are not encoded here.
     */
    private void dialNumber(String number, int position) {

        // Start the call intent if it is granted the permission
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + number));
            startActivity(callIntent);
        } else {
            // The +100 offset marks a dialNumber request; e.g. the item at position 3 asks with
            // 103, and onRequestPermissionsResult subtracts 100 to reopen plans.get(3).
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                    position + 100);
        }
    }

    private void showRacidiFragment() {

        // Each show method adds, rather than replaces, a new fragment on frame_layout with slide
        // animations and a back-stack entry, so Back pops it and reveals the menu underneath.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.add(R.id.frame_layout, new CcpFragment(), "Racidi");
        transaction.addToBackStack("Racidi");
        transaction.commit();
    }

    private void showRenvoiFragment() {

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.add(R.id.frame_layout, new RenvoiListFragment(), "Renvoie_list");
        transaction.addToBackStack("Renvoie_list");
        transaction.commit();
    }

    private void showHideFragment() {

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.add(R.id.frame_layout, new HideNumberFragment(), "Masquer");
        transaction.addToBackStack("Masquer");
        transaction.commit();
    }

    /**
     * check if Chrome provides the custom tabs service
     */
    private boolean isChromeCustomTabsSupported() {
        // Looks for a service answering the custom tabs action inside the Chrome package; an empty
        // or null result, as when Chrome is absent, gives false.
        Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");
        serviceIntent.setPackage("com.android.chrome");
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        return resolveInfos != null && !resolveInfos.isEmpty();
    }

    private void showFlexyFragment(String code) {

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.add(R.id.frame_layout, new FlexyFragment(), "Flexy_screen");
        // The back-stack name "Flexy" differs from the tag "Flexy_screen", so popping by name
        // needs "Flexy".
        transaction.addToBackStack("Flexy");
        transaction.commit();
    }

    private void dialCode(String code, int position) {
        // Each '#' becomes "%23", e.g. "*#43#" turns into "*%2343%23", so the whole code survives
        // inside the tel: URI.
        String encodedCode = code.replaceAll("#", Uri.encode("#"));

        // Start the call intent if it is granted the permission
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + encodedCode));
            startActivity(callIntent);
        } else {
            // The index is used unchanged as the request code; onRequestPermissionsResult treats
            // values under 100 as coming from here.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                    position);
        }
    }

    private void setupRecycler() {

        RecyclerView menuRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_menu);
        // Tells RecyclerView that item changes do not alter its own size.
        menuRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        menuRecyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same list the tap handler indexes, so row p shows and opens
        // plans.get(p).
        RecyclerView.Adapter adapter = new MenuAdapter(menuList.getPlans(), context.getApplicationContext(), getResources());
        menuRecyclerView.setAdapter(adapter);

        // The listener reports the adapter position of the tapped row.
        menuRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                openMenuItem(menuList.getPlans().get(position));
            }
        }));
    }

    private void openPlayStore(String packageName) {
        try {
            // The market: scheme is handled by a store app; when none can take it,
            // ActivityNotFoundException falls back to the web listing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // no store app, open the store page in the browser
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private void showDoubleCallFragment() {

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.add(R.id.frame_layout, new DoubleCallFragment(), "Double_appel");
        transaction.addToBackStack("Double_appel");
        transaction.commit();
    }

    private void openUrlInChromeTab(String url) {
        android.support.customtabs.CustomTabsClient.getPackageName(context, null);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(context.getResources().getColor(R.color.color_accent));
        builder.setStartAnimations(context, R.anim.enter_from_right, R.anim.exit_to_left);
        builder.setExitAnimations(context, R.anim.enter_from_left, R.anim.exit_to_right);
        CustomTabsIntent customTabsIntent = builder.build();
        // Pins the intent to Chrome only when it can host custom tabs; otherwise launchUrl goes to
        // whatever app handles the URL.
        if (isChromeCustomTabsSupported()) {
            customTabsIntent.intent.setPackage("com.android.chrome");
        }
        customTabsIntent.launchUrl(context, Uri.parse(url));
    }

    private void showCallMeFragment() {

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.add(R.id.frame_layout, new CallMeFragment(), "appler_moi");
        transaction.addToBackStack("appler_moi");
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frgmnt_menu_list, container, false);

        // loadMenu is called directly rather than through execute, so the catalog is built on the
        // main thread and menuList is set before setupRecycler reads it.
        menuList = new MenuLoader().loadMenu(context);
        setupRecycler();
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes of 100 or more come from dialNumber and lose their offset; smaller ones come from
        // dialCode and are used as is. Reopening the item repeats the permission check and now
        // dials. A denial shows the toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode < 100){
                openMenuItem(menuList.getPlans().get(requestCode));
            }else {
                openMenuItem(menuList.getPlans().get(requestCode - 100));
            }
        } else {
            Toast.makeText(context, R.string.il_faut_autoriser, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tearing down the menu also ends its activity.
        getActivity().finish();
    }

    /**
     * Shows each plan as a row holding its title and an icon chosen from its mode.
     */
    class MenuAdapter extends RecyclerView.Adapter {
        ArrayList<MenuItem2> items;
        Context context;
        Resources resources;

        MenuAdapter(ArrayList<MenuItem2> items, Context context, Resources resources) {
            this.items = items;
            this.context = context;
            this.resources = resources;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRow(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createRow is the only source of holders for this adapter.
            bindRow((PlanViewHolder) holder, position);
        }

        // Create new views (invoked by the layout manager)
        public PlanViewHolder createRow(ViewGroup parent, int viewType) {
            // Inflates ph_menu_row for each new row; PlanViewHolder exposes the nameLabel and
            // typeLogo views that bindRow fills.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ph_menu_row, parent, false);

            PlanViewHolder phRow = new PlanViewHolder(v);
            return phRow;
        }

        // Replace the contents of a view (invoked by the layout manager)
        public void bindRow(PlanViewHolder holder, int position) {

            holder.nameLabel.setText(items.get(position).getTitle());
            holder.typeLogo.setImageResource(iconForType(items.get(position).getMode()));

        }

        /**
         * "u" and "mo" share the USSD icon, "a" gets the call icon, and "r" and "ra" share the web
         * icon; any other mode, including the "rac" entry MenuLoader adds, returns 0.
         */
        private int iconForType(String type) {

            switch (type) {

                case "u":
                    return R.drawable.ic_ussd; // USSD Code

                case "mo":
                    return R.drawable.ic_ussd;

                case "a":
                    return R.drawable.ic_call; // Phone Call

                case "r":
                    return R.drawable.ic_public; // Redirect/URL

                case "ra":
                    return R.drawable.ic_public; // Redirect/URL to app



            }
            return 0;
        }

        // Return the size of your data set (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return items.size();
        }

    }


    /**
     * doInBackground only delegates to loadMenu, which onCreateView calls directly.
     */
    class MenuLoader extends AsyncTask<Context, String, PlanCatalog> {


        protected PlanCatalog loadMenu(Context... args) {
            Context context = args[0];

            SharedPreferences mPrefs = context.getSharedPreferences(
                    "PREFERENCE", Context.MODE_PRIVATE);
            // Reads "SIM_n" from the private "PREFERENCE" store, 0 when it was never saved, and
            // passes it to PlanCatalog along with the resources.
            int sim_n = mPrefs.getInt("SIM_n", 0);

            PlanCatalog catalog = new PlanCatalog(sim_n, context.getResources());
            catalog = addRacidiItem(catalog, context);
            return catalog;
        }

        private PlanCatalog addRacidiItem(PlanCatalog catalog, Context context) {

            String title = context.getResources().getString(R.string.racidi);
            String mode = "rac";
            String code = "";

            // The "rac" mode routes to showRacidiFragment, which reads neither the code nor the
            // index, so the empty code and index 0 are never dialed or used as a request code.
            catalog.addPlan(new MenuItem2(title, mode, code, 0));

            return catalog;
        }

        @Override
        protected PlanCatalog doInBackground(Context... params) {
            return loadMenu(params);
        }
    }

}
