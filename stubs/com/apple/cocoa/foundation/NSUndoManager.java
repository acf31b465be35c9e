// Stand-in for the Cocoa-Java class NSUndoManager: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

// Each registration made outside undo/redo is its own undo group, closed at once (its document
// counts that as a change). Registrations made while undoing form one group on the redo stack,
// and those made while redoing one group on the undo stack.
public class NSUndoManager extends NSObject {
    private static class Invocation {
        final Object target;
        final NSSelector selector;
        final Object[] arguments;

        Invocation(Object target, NSSelector selector, Object[] arguments) {
            this.target = target;
            this.selector = selector;
            this.arguments = arguments;
        }
    }

    private static class Group {
        final List<Invocation> invocations = new ArrayList<>();
        String actionName = "";
    }

    private final Deque<Group> undoStack = new ArrayDeque<>();
    private final Deque<Group> redoStack = new ArrayDeque<>();
    // The group collecting registrations during an undo or redo.
    private Group replayGroup;

    public NSUndoManager() {
    }

    public void registerUndoWithTarget(Object target, NSSelector selector, Object argument) {
        register(new Invocation(target, selector, new Object[] { argument }));
    }

    public void registerUndoWithTargetAndArguments(Object target, NSSelector selector, Object[] arguments) {
        register(new Invocation(target, selector, null == arguments ? new Object[0] : arguments.clone()));
    }

    private void register(Invocation invocation) {
        synchronized (this) {
            if (null != replayGroup) {
                replayGroup.invocations.add(invocation);
                return;
            }
            Group group = new Group();
            group.invocations.add(invocation);
            undoStack.push(group);
            redoStack.clear();
        }
        NSNotificationCenter.defaultCenter().postNotification("NSUndoManagerDidCloseUndoGroupNotification", this);
    }

    // Names the group most recently registered: the redo group while undoing, else the undo group.
    public synchronized void setActionName(String actionName) {
        Group group = (null != replayGroup) ? replayGroup : undoStack.peek();
        if (null != group) {
            group.actionName = (null == actionName) ? "" : actionName;
        }
    }

    public synchronized void removeAllActions() {
        undoStack.clear();
        redoStack.clear();
    }

    public void undo() {
        if (replay(true)) {
            NSNotificationCenter.defaultCenter().postNotification("NSUndoManagerDidUndoChangeNotification", this);
        }
    }

    public void redo() {
        if (replay(false)) {
            NSNotificationCenter.defaultCenter().postNotification("NSUndoManagerDidRedoChangeNotification", this);
        }
    }

    // Replays the top group of one stack, last registration first; what the replay registers goes
    // on the other stack under the same action name unless the replay renames it.
    private synchronized boolean replay(boolean undo) {
        Deque<Group> from = undo ? undoStack : redoStack;
        Deque<Group> to = undo ? redoStack : undoStack;
        if (from.isEmpty() || null != replayGroup) {
            return false;
        }
        Group group = from.pop();
        replayGroup = new Group();
        replayGroup.actionName = group.actionName;
        try {
            for (int i = group.invocations.size() - 1; i >= 0; i--) {
                Invocation inv = group.invocations.get(i);
                inv.selector.invoke(inv.target, inv.arguments);
            }
        } finally {
            if (!replayGroup.invocations.isEmpty()) {
                to.push(replayGroup);
            }
            replayGroup = null;
        }
        return true;
    }
}
