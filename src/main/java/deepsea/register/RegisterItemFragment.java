/*
 * Shows the registration terms with a single button that returns to the registration screen that
 * opened it, chosen by the "type" argument.
 */
package deepsea.register;

import android.os.Bundle;
import android.view.View;

import sdk.deepsea.base.BaseFragment;
import sdk.deepsea.base.BasePresenter;
import qs921.deepsea.SecondUi.FragmentSwitcher;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.widget.ColorButton;

public class RegisterItemFragment extends BaseFragment implements View.OnClickListener {
    private String type;

    @Override
    protected BasePresenter createPresenter() {
        // No presenter, because this page sends no requests.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_fragment_register_item");
    }

    @Override
    protected void initContentView(View view, Bundle savedInstanceState) {
        ColorButton btn = view.findViewById(ResourceUtil.getId(getActivity(), "bt_enter_center"));
        btn.setOnClickListener(this);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtil.getId(getActivity(), "bt_enter_center")) {
            // Only PhoneRegisterFragment's PAGE_TYPE leads back to phone registration; any other
            // value, including RegisterFragment's, goes to account registration.
            if (type.equals(PhoneRegisterFragment.PAGE_TYPE)) {
                FragmentSwitcher.replaceFragment(getActivity(), ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_fragment_register_phone"));
            } else {
                FragmentSwitcher.replaceFragment(getActivity(), ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_fragment_register"));
            }
        }
    }

}
