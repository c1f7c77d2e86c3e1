/*
 * Builds a home screen where each tappable entry runs its action only after UiHelper.requireLogin
 * calls back. Most entries then also wait for UiHelper.checkPermission before opening
 * DetailActivity with an integer type. Two entries skip the permission step: one opens a web page
 * and the other opens a feedback screen. initViews wires all clicks through ClickHelper and writes
 * a persisted flag. onResume reads that flag to apply an immersive layout to the container once
 * and then clears it.
 */
package com.pelretra.qaizakms.home

import android.content.Intent
import android.graphics.Paint
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.pelretra.qaizakms.hfjajs.BaseFragment2
import com.pelretra.qaizakms.feedback.FeedbackActivity
import com.pelretra.qaizakms.zlskdmd.ffhgjsk.DetailActivity
import com.jj.camera.repeatstudy.R
import common.util.helper.ClickHelper
import common.utils.tool.Prefs
import common.utils.tool.StatusBarHelper
import core.ui.util.UiHelper
import common.web.ui.WebActivity
import org.jetbrains.anko.support.v4.startActivity

class HomeFragment : BaseFragment2() {
    override fun getLayoutId() = R.layout.fragment_home

    override fun initData() {}

    override fun initViews() {
        // Each pass through initViews sets the flag again, so a recreated view gets the immersive
        // step again on its next resume.
        Prefs.putBoolean("isFirst4", true)
        StatusBarHelper.setup(
            requireActivity(),
            requireView().findViewById<LinearLayout>(R.id.ll_home_top)
        )

        requireView().findViewById<AppCompatTextView>(R.id.tv_ba).apply {
            // OR-ing into the existing flags keeps bits already set on the paint, such as
            // antialiasing, and adds only the underline.
            paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
            ClickHelper.setClick(this) {
                UiHelper.requireLogin(requireActivity()) {
                    WebActivity.open(requireActivity(), "https://beian.miit.gov.cn/#/Integrated/recordQuery", "备案", 1)
                }
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_report).apply {
            ClickHelper.setClick(this) {
                UiHelper.requireLogin(requireActivity()) {
                    // Anko's startActivity builds the Intent from the pair, so FeedbackActivity
                    // receives the extra jubao_type with the value 11.
                    startActivity<FeedbackActivity>("jubao_type" to 11)
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.iv_lzpxf).apply {
            ClickHelper.setClick(this) {
                UiHelper.requireLogin(requireActivity()) {
                    // A tap here traces through requireLogin, then checkPermission, then
                    // openType(2), then startDetail(2, true), and ends with an Intent whose "type"
                    // extra is 2.
                    UiHelper.checkPermission(requireActivity()) { openType(2) }
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tv_znbm).apply {
            ClickHelper.setClick(this) {
                UiHelper.requireLogin(requireActivity()) {
                    UiHelper.checkPermission(requireActivity()) { openType(3) }
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tv_nlbh).apply {
            ClickHelper.setClick(this) {
                UiHelper.requireLogin(requireActivity()) {
                    UiHelper.checkPermission(requireActivity()) { openType(4) }
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tv_rxtx).apply {
            ClickHelper.setClick(this) {
                UiHelper.requireLogin(requireActivity()) {
                    UiHelper.checkPermission(requireActivity()) { openType(13) }
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tv_fgzh).apply {
            ClickHelper.setClick(this) {
                UiHelper.requireLogin(requireActivity()) {
                    UiHelper.checkPermission(requireActivity()) { openType(12) }
                }
            }
        }

        requireView().findViewById<TextView>(R.id.im_txlshf).apply {
            ClickHelper.setClick(this) {
                UiHelper.requireLogin(requireActivity()) {
                    UiHelper.checkPermission(requireActivity()) { openType(11) }
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tv_tpld).apply {
            ClickHelper.setClick(this) {
                UiHelper.requireLogin(requireActivity()) {
                    UiHelper.checkPermission(requireActivity()) { openType(10) }
                }
            }
        }

        requireView().findViewById<TextView>(R.id.im_xqkk).apply {
            ClickHelper.setClick(this) {
                UiHelper.requireLogin(requireActivity()) {
                    UiHelper.checkPermission(requireActivity()) { openType(9) }
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.iv_mhl).apply {
            ClickHelper.setClick(this) {
                UiHelper.requireLogin(requireActivity()) {
                    UiHelper.checkPermission(requireActivity()) { openType(1) }
                }
            }
        }

    }

    /**
     * Every permission-gated entry funnels through here with addToBack fixed to true, so the
     * tapped type number is the only value that differs between them.
     */
    private fun openType(type: Int) {
        startDetail(type, true)
    }

    // addToBack is accepted but not used
    fun startDetail(type: Int, addToBack: Boolean) {
        // The type integer is the only extra attached, so DetailActivity can tell which entry was
        // tapped only from the "type" key.
        startActivity(
            Intent(requireActivity(), DetailActivity::class.java).putExtra("type", type)
        )
    }

    override fun onResume() {
        super.onResume()
        // the flag is set in initViews and consumed once here
        if (Prefs.getBoolean("isFirst4")) {
            // Because the flag is cleared before the immersive call, later resumes skip this
            // block. That includes coming back from DetailActivity, the web page or the feedback
            // screen.
            Prefs.putBoolean("isFirst4", false)
            UiHelper.applyImmersive(
                requireActivity(),
                requireView().findViewById<FrameLayout>(R.id.fl_container)
            )
        }
    }

    override fun onDestroyView() {
        // This only delegates to the superclass. No view references are stored in fields here, so
        // nothing else needs clearing when the view is destroyed.
        super.onDestroyView()
    }
}
