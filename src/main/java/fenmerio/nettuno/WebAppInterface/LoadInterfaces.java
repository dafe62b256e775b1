/*
 * Registers a fixed set of JavaScript bridge objects with the Visor, in the order listed below.
 * Each one is built around the activity that the Visor returns.
 */
package fenmerio.nettuno.WebAppInterface;

import fenmerio.nettuno.Visor;

public class LoadInterfaces {
    /**
     * No check is made for interfaces already loaded, so each call creates and registers a new set
     * of instances.
     */
    public static void load(Visor visor){
        visor.loadInterface(new nttStdOut(visor.getActivity()));
        visor.loadInterface(new nttAndroidBackKey(visor.getActivity()));
        visor.loadInterface(new nttAndroidSession(visor.getActivity()));
        visor.loadInterface(new nttAndroidWinMan(visor.getActivity()));
        visor.loadInterface(new nttAndroidMsgBox(visor.getActivity()));
        visor.loadInterface(new nttAndroidProgressDialog(visor.getActivity()));
        visor.loadInterface(new nttAndroidWaitMessage(visor.getActivity()));
        visor.loadInterface(new nttAndroidToastMessage(visor.getActivity()));
        visor.loadInterface(new nttAndroidPopMenu(visor.getActivity()));
        visor.loadInterface(new nttAndroidKeyboard(visor.getActivity()));
        visor.loadInterface(new nttAndroidSound(visor.getActivity()));
        visor.loadInterface(new nttAndroidSpeech(visor.getActivity()));
        visor.loadInterface(new nttZPLS(visor.getActivity()));
        visor.loadInterface(new nttZPLS2(visor.getActivity()));
    }
}
